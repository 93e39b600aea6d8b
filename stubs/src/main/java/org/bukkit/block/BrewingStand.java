package org.bukkit.block;

import org.bukkit.inventory.BrewerInventory;

/**
 * Stand-in for the game server's API (not the server's own code): a brewing stand's state.
 */
public interface BrewingStand extends BlockState {
	String getCustomName();

	void setCustomName(String name);

	String getLock();

	void setLock(String key);

	BrewerInventory getInventory();

	BrewerInventory getSnapshotInventory();

	int getBrewingTime();

	void setBrewingTime(int time);

	int getFuelLevel();

	void setFuelLevel(int level);
}
