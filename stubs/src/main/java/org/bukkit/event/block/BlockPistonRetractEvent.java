package org.bukkit.event.block;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Stand-in for the game server's API (not the server's own code): a piston pulls back (a sticky one with blocks).
 */
public class BlockPistonRetractEvent extends Event implements Cancellable {
	private final Block block;
	private final List<Block> blocks;
	private final boolean sticky;
	private boolean cancelled;

	public BlockPistonRetractEvent(Block block, List<Block> blocks, boolean sticky) {
		this.block = block;
		this.blocks = new ArrayList<>(blocks);
		this.sticky = sticky;
	}

	public Block getBlock() {
		return block;
	}

	public List<Block> getBlocks() {
		return blocks;
	}

	public boolean isSticky() {
		return sticky;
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
