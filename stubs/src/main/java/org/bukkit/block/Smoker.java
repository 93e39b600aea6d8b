package org.bukkit.block;

/**
 * Stand-in for the game server's API (not the server's own code): a smoker's state.
 */
public interface Smoker extends Furnace {
}
