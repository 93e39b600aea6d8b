package org.bukkit.entity;

/**
 * Stand-in for the game server's API (not the server's own code): a minecart.
 */
public interface Minecart extends Entity {
}
