package org.bukkit;

/**
 * Stand-in for the game server's API (not the server's own code): a world's border.
 */
public interface WorldBorder {
	boolean isInside(Location location);
}
