package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;

/**
 * Stand-in for the game server's API (not the server's own code): a piston pulls back (a sticky one with blocks).
 */
public class BlockPistonRetractEvent extends BlockPistonEvent {
	private final boolean sticky;

	public BlockPistonRetractEvent(Block block, List<Block> blocks, boolean sticky) {
		super(block, blocks);
		this.sticky = sticky;
	}

	public boolean isSticky() {
		return sticky;
	}
}
