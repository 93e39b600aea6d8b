package org.bukkit.plugin;

import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for the game server's API (not the server's own code): a plug-in the server runs.
 */
public interface Plugin {
	String getName();

	boolean isEnabled();

	Server getServer();

	PluginDescriptionFile getDescription();

	void onEnable();

	void onDisable();

	boolean onCommand(CommandSender sender, Command command, String label, String[] args);

	List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
