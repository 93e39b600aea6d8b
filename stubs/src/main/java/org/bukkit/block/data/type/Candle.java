package org.bukkit.block.data.type;

import org.bukkit.block.data.BlockData;

/**
 * Stand-in for the game server's API (not the server's own code): a candle's block data.
 */
public interface Candle extends BlockData {
	boolean isLit();
}
