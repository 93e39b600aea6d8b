package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

/**
 * Stand-in for the game server's API (not the server's own code): a block spreads from a source block (fire, grass, ...).
 */
public class BlockSpreadEvent extends BlockFormEvent {
	private final Block source;

	public BlockSpreadEvent(Block block, Block source, BlockState newState) {
		super(block, newState);
		this.source = source;
	}

	public Block getSource() {
		return source;
	}
}
