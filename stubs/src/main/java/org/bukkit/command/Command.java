package org.bukkit.command;

/**
 * Stand-in for the game server's API (not the server's own code): a command a plug-in owns, as named in its plugin.yml.
 */
public class Command {
	private final String name;

	public Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
