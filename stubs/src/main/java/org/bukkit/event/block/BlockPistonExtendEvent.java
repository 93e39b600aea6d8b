package org.bukkit.event.block;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Stand-in for the game server's API (not the server's own code): a piston pushes blocks.
 */
public class BlockPistonExtendEvent extends Event implements Cancellable {
	private final Block block;
	private final List<Block> blocks;
	private final BlockFace direction;
	private boolean cancelled;

	public BlockPistonExtendEvent(Block block, List<Block> blocks, BlockFace direction) {
		this.block = block;
		this.blocks = new ArrayList<>(blocks);
		this.direction = direction;
	}

	public Block getBlock() {
		return block;
	}

	public List<Block> getBlocks() {
		return blocks;
	}

	public BlockFace getDirection() {
		return direction;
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
