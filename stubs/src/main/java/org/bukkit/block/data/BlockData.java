package org.bukkit.block.data;

import org.bukkit.Material;

/**
 * Stand-in for the game server's API (not the server's own code): a block's kind with its properties, written as text like
 * "minecraft:candle[lit=true]".
 */
public interface BlockData extends Cloneable {
	Material getMaterial();

	String getAsString();

	BlockData clone();
}
