package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

/**
 * Stand-in for the game server's API (not the server's own code): a piston pushes blocks.
 */
public class BlockPistonExtendEvent extends BlockPistonEvent {
	private final BlockFace direction;

	public BlockPistonExtendEvent(Block block, List<Block> blocks, BlockFace direction) {
		super(block, blocks);
		this.direction = direction;
	}

	public BlockFace getDirection() {
		return direction;
	}
}
