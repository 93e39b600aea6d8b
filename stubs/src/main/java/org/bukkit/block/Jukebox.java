package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for the game server's API (not the server's own code): a jukebox's state.
 */
public interface Jukebox extends BlockState {
	Material getPlaying();

	void setPlaying(Material record);

	ItemStack getRecord();

	void setRecord(ItemStack record);
}
