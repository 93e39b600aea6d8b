package org.bukkit.block;

import org.bukkit.inventory.FurnaceInventory;

/**
 * Stand-in for the game server's API (not the server's own code): a furnace's state.
 */
public interface Furnace extends Container {
	@Override
	FurnaceInventory getInventory();

	@Override
	FurnaceInventory getSnapshotInventory();

	short getBurnTime();

	void setBurnTime(short time);

	short getCookTime();

	void setCookTime(short time);

	int getCookTimeTotal();

	void setCookTimeTotal(int time);
}
