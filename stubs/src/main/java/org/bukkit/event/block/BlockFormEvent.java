package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

/**
 * Stand-in for the game server's API (not the server's own code): a block forms by itself (snow, ice, ...).
 */
public class BlockFormEvent extends BlockGrowEvent {

	public BlockFormEvent(Block block, BlockState newState) {
		super(block, newState);
	}
}
