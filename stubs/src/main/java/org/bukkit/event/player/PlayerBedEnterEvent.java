package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Stand-in for the game server's API (not the server's own code): a player lies down in a bed.
 */
public class PlayerBedEnterEvent extends Event implements Cancellable {
	private final Player player;
	private final Block bed;
	private boolean cancelled;

	public PlayerBedEnterEvent(Player player, Block bed) {
		this.player = player;
		this.bed = bed;
	}

	public Player getPlayer() {
		return player;
	}

	public Block getBed() {
		return bed;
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
