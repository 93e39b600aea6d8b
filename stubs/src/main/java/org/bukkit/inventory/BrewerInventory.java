package org.bukkit.inventory;

/**
 * Stand-in for the game server's API (not the server's own code): a brewing stand's slots.
 */
public interface BrewerInventory extends Inventory {
}
