package org.bukkit.block;

import org.bukkit.inventory.FurnaceInventory;

/**
 * Stand-in for the game server's API (not the server's own code): a smoker's state.
 */
public interface Smoker extends BlockState {
	String getCustomName();

	void setCustomName(String name);

	String getLock();

	void setLock(String key);

	FurnaceInventory getInventory();

	FurnaceInventory getSnapshotInventory();

	short getBurnTime();

	void setBurnTime(short time);

	short getCookTime();

	void setCookTime(short time);

	int getCookTimeTotal();

	void setCookTimeTotal(int time);
}
