package org.bukkit.event.player;

import org.bukkit.block.Lectern;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Stand-in for the game server's API (not the server's own code): a player takes the book from a lectern.
 */
public class PlayerTakeLecternBookEvent extends Event implements Cancellable {
	private final Player player;
	private final Lectern lectern;
	private boolean cancelled;

	public PlayerTakeLecternBookEvent(Player player, Lectern lectern) {
		this.player = player;
		this.lectern = lectern;
	}

	public Player getPlayer() {
		return player;
	}

	public Lectern getLectern() {
		return lectern;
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
