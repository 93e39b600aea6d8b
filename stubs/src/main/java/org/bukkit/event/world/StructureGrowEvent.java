package org.bukkit.event.world;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.BlockState;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Stand-in for the game server's API (not the server's own code): a tree or mushroom grows; listeners may change its block list.
 */
public class StructureGrowEvent extends Event implements Cancellable {
	private final Location location;
	private final List<BlockState> blocks;
	private boolean cancelled;

	public StructureGrowEvent(Location location, List<BlockState> blocks) {
		this.location = location;
		this.blocks = new ArrayList<>(blocks);
	}

	public Location getLocation() {
		return location;
	}

	public List<BlockState> getBlocks() {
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
