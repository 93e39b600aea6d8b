package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/**
 * Stand-in for the game server's API (not the server's own code): one block of a world.
 */
public interface Block {
	Material getType();

	void setType(Material type);

	BlockData getBlockData();

	void setBlockData(BlockData data);

	Location getLocation();

	World getWorld();

	/** A copy of the block's state. */
	BlockState getState();

	/** Turns the block to air; true when it was not air before. */
	boolean breakNaturally();

	boolean isEmpty();

	boolean isLiquid();
}
