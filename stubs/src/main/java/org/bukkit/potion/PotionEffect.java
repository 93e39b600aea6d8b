package org.bukkit.potion;

import java.io.Serializable;

/**
 * Stand-in for the game server's API (not the server's own code): an effect of some kind, strength and length in ticks.
 */
public class PotionEffect implements Serializable {
	private static final long serialVersionUID = 1L;
	private final PotionEffectType type;
	private final int duration;
	private final int amplifier;

	public PotionEffect(PotionEffectType type, int duration, int amplifier) {
		this.type = type;
		this.duration = duration;
		this.amplifier = amplifier;
	}

	public PotionEffectType getType() {
		return type;
	}
}
