package org.bukkit.block;

import org.bukkit.inventory.Inventory;

/**
 * Stand-in for the game server's API (not the server's own code): a chest's state.
 */
public interface Chest extends BlockState {
	String getLock();

	void setLock(String key);

	Inventory getBlockInventory();

	Inventory getSnapshotInventory();
}
