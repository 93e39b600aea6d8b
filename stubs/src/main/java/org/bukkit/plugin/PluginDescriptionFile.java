package org.bukkit.plugin;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game server's API (not the server's own code): what a plug-in's plugin.yml says about it.
 */
public class PluginDescriptionFile {
	private final String name;
	private final String version;
	private final String main;
	private final Map<String, List<String>> commands;
	private final List<String> softDepend;

	/**
	 * @param commands each command's name with its aliases
	 */
	public PluginDescriptionFile(String name, String version, String main, Map<String, List<String>> commands,
			List<String> softDepend) {
		this.name = name;
		this.version = version;
		this.main = main;
		this.commands = Map.copyOf(commands);
		this.softDepend = List.copyOf(softDepend);
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public Map<String, List<String>> getCommands() {
		return commands;
	}

	public List<String> getSoftDepend() {
		return softDepend;
	}
}
