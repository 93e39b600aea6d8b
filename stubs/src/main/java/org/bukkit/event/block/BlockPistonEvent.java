package org.bukkit.event.block;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Stand-in for the game server's API (not the server's own code): a piston moves, with the blocks
 * it moves.
 */
public abstract class BlockPistonEvent extends Event implements Cancellable {
	private final Block block;
	private final List<Block> blocks;
	private boolean cancelled;

	protected BlockPistonEvent(Block block, List<Block> blocks) {
		this.block = block;
		this.blocks = new ArrayList<>(blocks);
	}

	public Block getBlock() {
		return block;
	}

	public List<Block> getBlocks() {
		return blocks;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
