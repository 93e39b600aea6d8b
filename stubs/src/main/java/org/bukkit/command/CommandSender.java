package org.bukkit.command;

/**
 * Stand-in for the game server's API (not the server's own code): someone who can send commands and get messages.
 */
public interface CommandSender {
	String getName();

	void sendMessage(String message);

	boolean hasPermission(String permission);

	boolean isOp();
}
