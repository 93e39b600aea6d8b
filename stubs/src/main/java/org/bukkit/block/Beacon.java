package org.bukkit.block;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Stand-in for the game server's API (not the server's own code): a beacon's state.
 */
public interface Beacon extends BlockState {
	String getCustomName();

	void setCustomName(String name);

	String getLock();

	void setLock(String key);

	PotionEffect getPrimaryEffect();

	void setPrimaryEffect(PotionEffectType type);

	PotionEffect getSecondaryEffect();

	void setSecondaryEffect(PotionEffectType type);
}
