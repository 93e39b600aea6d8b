package org.bukkit.entity;

/**
 * Stand-in for the game server's API (not the server's own code): an entity hung on a block side (frames, paintings).
 */
public interface Hanging extends Entity {
}
