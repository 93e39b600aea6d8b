/*
 * Builds one registered instance per effect name.
 */
package org.bukkit.potion;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the game server's API (not the server's own code): kinds of potion effects; one object per kind, so they compare with ==.
 */
public final class PotionEffectType implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final Map<String, PotionEffectType> BY_NAME = new LinkedHashMap<>();

	public static final PotionEffectType SPEED = new PotionEffectType("SPEED");
	public static final PotionEffectType SLOW = new PotionEffectType("SLOW");
	public static final PotionEffectType SLOW_DIGGING = new PotionEffectType("SLOW_DIGGING");
	public static final PotionEffectType HARM = new PotionEffectType("HARM");
	public static final PotionEffectType REGENERATION = new PotionEffectType("REGENERATION");
	public static final PotionEffectType BLINDNESS = new PotionEffectType("BLINDNESS");
	public static final PotionEffectType HUNGER = new PotionEffectType("HUNGER");
	public static final PotionEffectType WEAKNESS = new PotionEffectType("WEAKNESS");
	public static final PotionEffectType POISON = new PotionEffectType("POISON");
	public static final PotionEffectType WITHER = new PotionEffectType("WITHER");
	public static final PotionEffectType LEVITATION = new PotionEffectType("LEVITATION");
	public static final PotionEffectType UNLUCK = new PotionEffectType("UNLUCK");

	private final String name;

	private PotionEffectType(String name) {
		this.name = name;
		BY_NAME.put(name, this);
	}

	/**
	 * Deserializing returns the registered instance, so == still holds; Bukkit's own type is not
	 * Java-serializable.
	 */
	private Object readResolve() {
		return BY_NAME.get(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
