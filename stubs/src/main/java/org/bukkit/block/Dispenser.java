package org.bukkit.block;

/**
 * Stand-in for the game server's API (not the server's own code): a dispenser's state.
 */
public interface Dispenser extends Container {
}
