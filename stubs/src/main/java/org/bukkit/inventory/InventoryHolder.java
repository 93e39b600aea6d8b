package org.bukkit.inventory;

/**
 * Stand-in for the game server's API (not the server's own code): something that has an inventory.
 */
public interface InventoryHolder {
}
