package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Stand-in for the game server's API (not the server's own code): a block grows into a new state.
 */
public class BlockGrowEvent extends Event implements Cancellable {
	private final Block block;
	private final BlockState newState;
	private boolean cancelled;

	public BlockGrowEvent(Block block, BlockState newState) {
		this.block = block;
		this.newState = newState;
	}

	public Block getBlock() {
		return block;
	}

	public BlockState getNewState() {
		return newState;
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
