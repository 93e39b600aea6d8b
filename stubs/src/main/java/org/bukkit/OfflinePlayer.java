package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Stand-in for the game server's API (not the server's own code): a player known to the server, online or not.
 */
public interface OfflinePlayer {
	String getName();

	UUID getUniqueId();

	boolean isOnline();

	/** The online player, or null when offline. */
	Player getPlayer();
}
