package org.bukkit.entity;

import java.util.List;

import org.bukkit.potion.PotionEffect;

/**
 * Stand-in for the game server's API (not the server's own code): a lingering cloud of potion effects.
 */
public interface AreaEffectCloud extends Entity {
	List<PotionEffect> getCustomEffects();
}
