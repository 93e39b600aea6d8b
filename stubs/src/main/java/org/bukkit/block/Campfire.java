package org.bukkit.block;

import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for the game server's API (not the server's own code): a campfire's state (four slots).
 */
public interface Campfire extends BlockState {
	ItemStack getItem(int index);

	void setItem(int index, ItemStack item);

	int getCookTime(int index);

	void setCookTime(int index, int time);

	int getCookTimeTotal(int index);

	void setCookTimeTotal(int index, int time);
}
