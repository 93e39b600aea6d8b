package org.bukkit.inventory;

/**
 * Stand-in for the game server's API (not the server's own code): slots of items.
 */
public interface Inventory {
	int getSize();

	/** The item in the slot, or null when empty. */
	ItemStack getItem(int index);

	void setItem(int index, ItemStack item);

	ItemStack[] getContents();

	void setContents(ItemStack[] items);
}
