package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Stand-in for the game server's API (not the server's own code): a thing in a world that is not a block.
 */
public interface Entity {
	Location getLocation();

	World getWorld();
}
