package org.bukkit.inventory;

/**
 * Stand-in for the game server's API (not the server's own code): a furnace's slots.
 */
public interface FurnaceInventory extends Inventory {
}
