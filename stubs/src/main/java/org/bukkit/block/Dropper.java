package org.bukkit.block;

/**
 * Stand-in for the game server's API (not the server's own code): a dropper's state.
 */
public interface Dropper extends Container {
}
