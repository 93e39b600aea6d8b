package org.bukkit.block;

import org.bukkit.inventory.Inventory;

/**
 * Stand-in for the game server's API (not the server's own code): the state of a block with slots,
 * a custom name and a lock.
 */
public interface Container extends BlockState {
	String getCustomName();

	void setCustomName(String name);

	String getLock();

	void setLock(String key);

	Inventory getInventory();

	Inventory getSnapshotInventory();
}
