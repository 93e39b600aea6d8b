package org.bukkit.block;

/**
 * Stand-in for the game server's API (not the server's own code): a barrel's state.
 */
public interface Barrel extends Container {
}
