package org.bukkit.entity;

/**
 * Stand-in for the game server's API (not the server's own code): a donkey.
 */
public interface Donkey extends LivingEntity {
}
