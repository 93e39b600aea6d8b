package org.bukkit.block;

/**
 * Stand-in for the game server's API (not the server's own code): a hopper's state.
 */
public interface Hopper extends Container {
}
