package org.bukkit.block;

/**
 * Stand-in for the game server's API (not the server's own code): a blast furnace's state.
 */
public interface BlastFurnace extends Furnace {
}
