package org.bukkit.block;

import org.bukkit.inventory.Inventory;

/**
 * Stand-in for the game server's API (not the server's own code): a lectern's state.
 */
public interface Lectern extends BlockState {
	Inventory getInventory();

	Inventory getSnapshotInventory();

	int getPage();

	void setPage(int page);
}
