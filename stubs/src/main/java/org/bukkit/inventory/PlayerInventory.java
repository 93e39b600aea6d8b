package org.bukkit.inventory;

/**
 * Stand-in for the game server's API (not the server's own code): a player's items, with both hands.
 */
public interface PlayerInventory extends Inventory {
	ItemStack getItemInMainHand();

	ItemStack getItemInOffHand();
}
