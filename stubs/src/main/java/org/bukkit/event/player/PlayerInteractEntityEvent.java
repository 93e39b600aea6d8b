package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Stand-in for the game server's API (not the server's own code): a player right-clicks an entity.
 */
public class PlayerInteractEntityEvent extends Event implements Cancellable {
	private final Player player;
	private final Entity rightClicked;
	private boolean cancelled;

	public PlayerInteractEntityEvent(Player player, Entity rightClicked) {
		this.player = player;
		this.rightClicked = rightClicked;
	}

	public Player getPlayer() {
		return player;
	}

	public Entity getRightClicked() {
		return rightClicked;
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
