/*
 * Keeps each affected entity with its intensity in an insertion-ordered copy of the given map; no
 * getIntensity here, unlike Bukkit.
 */
package org.bukkit.event.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Stand-in for the game server's API (not the server's own code): a splash potion lands; each affected entity has an intensity (0 removes the effect).
 */
public class PotionSplashEvent extends Event implements Cancellable {
	private final ThrownPotion potion;
	private final Map<LivingEntity, Double> affected;
	private boolean cancelled;

	public PotionSplashEvent(ThrownPotion potion, Map<LivingEntity, Double> affected) {
		this.potion = potion;
		this.affected = new LinkedHashMap<>(affected);
	}

	public ThrownPotion getEntity() {
		return potion;
	}

	public ThrownPotion getPotion() {
		return potion;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}

	public Collection<LivingEntity> getAffectedEntities() {
		return new ArrayList<>(affected.keySet());
	}

	public void setIntensity(LivingEntity entity, double intensity) {
		if (intensity <= 0) {
			affected.remove(entity);
		} else {
			affected.put(entity, Math.min(intensity, 1));
		}
	}
}
