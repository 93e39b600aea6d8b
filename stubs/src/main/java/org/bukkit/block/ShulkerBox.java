package org.bukkit.block;

/**
 * Stand-in for the game server's API (not the server's own code): a shulker box's state.
 */
public interface ShulkerBox extends Container {
}
