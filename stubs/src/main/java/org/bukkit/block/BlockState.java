package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/**
 * Stand-in for the game server's API (not the server's own code): a copy of a block's state; changes reach the world on update().
 */
public interface BlockState {
	Material getType();

	void setType(Material type);

	Location getLocation();

	World getWorld();

	Block getBlock();

	/** Writes this state back to its block; true when it was written. */
	boolean update();
}
