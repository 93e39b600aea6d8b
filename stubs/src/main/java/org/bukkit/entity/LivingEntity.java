package org.bukkit.entity;

/**
 * Stand-in for the game server's API (not the server's own code): an entity that lives.
 */
public interface LivingEntity extends Entity {
}
