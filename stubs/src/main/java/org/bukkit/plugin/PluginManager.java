package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

/**
 * Stand-in for the game server's API (not the server's own code): knows the plug-ins and passes events to their listeners.
 */
public interface PluginManager {
	/** The plug-in with this name, or null. */
	Plugin getPlugin(String name);

	void disablePlugin(Plugin plugin);

	void registerEvents(Listener listener, Plugin plugin);

	void callEvent(Event event);
}
