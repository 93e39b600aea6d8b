package org.bukkit.entity;

/**
 * Stand-in for the game server's API (not the server's own code): a horse.
 */
public interface Horse extends LivingEntity {
}
