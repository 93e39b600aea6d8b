package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Stand-in for the game server's API (not the server's own code): a player uses a bucket on a block.
 */
public abstract class PlayerBucketEvent extends Event implements Cancellable {
	private final Player player;
	private final Block blockClicked;
	private boolean cancelled;

	protected PlayerBucketEvent(Player player, Block blockClicked) {
		this.player = player;
		this.blockClicked = blockClicked;
	}

	public Player getPlayer() {
		return player;
	}

	public Block getBlockClicked() {
		return blockClicked;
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
