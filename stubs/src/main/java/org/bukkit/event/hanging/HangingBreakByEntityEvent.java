package org.bukkit.event.hanging;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Hanging;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Stand-in for the game server's API (not the server's own code): an entity breaks a hanging entity.
 */
public class HangingBreakByEntityEvent extends Event implements Cancellable {
	private final Hanging entity;
	private final Entity remover;
	private boolean cancelled;

	public HangingBreakByEntityEvent(Hanging entity, Entity remover) {
		this.entity = entity;
		this.remover = remover;
	}

	public Hanging getEntity() {
		return entity;
	}

	public Entity getRemover() {
		return remover;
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
