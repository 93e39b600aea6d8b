package org.bukkit.entity;

/**
 * Stand-in for the game server's API (not the server's own code): a boat.
 */
public interface Boat extends Entity {
}
