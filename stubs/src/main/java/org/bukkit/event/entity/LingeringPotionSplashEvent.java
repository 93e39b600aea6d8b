package org.bukkit.event.entity;

import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Stand-in for the game server's API (not the server's own code): a lingering potion lands and makes a cloud.
 */
public class LingeringPotionSplashEvent extends Event implements Cancellable {
	private final ThrownPotion entity;
	private final AreaEffectCloud areaEffectCloud;
	private boolean cancelled;

	public LingeringPotionSplashEvent(ThrownPotion entity, AreaEffectCloud areaEffectCloud) {
		this.entity = entity;
		this.areaEffectCloud = areaEffectCloud;
	}

	public ThrownPotion getEntity() {
		return entity;
	}

	public AreaEffectCloud getAreaEffectCloud() {
		return areaEffectCloud;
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
