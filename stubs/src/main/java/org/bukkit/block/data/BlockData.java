package org.bukkit.block.data;

/**
 * Stand-in for the game server's API (not the server's own code): a block's kind with its properties, written as text like
 * "minecraft:candle[lit=true]".
 */
public interface BlockData extends Cloneable {
	String getAsString();

	BlockData clone();
}
