package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.potion.PotionEffect;

/**
 * Stand-in for the game server's API (not the server's own code): a thrown potion.
 */
public interface ThrownPotion extends Entity {
	Collection<PotionEffect> getEffects();
}
