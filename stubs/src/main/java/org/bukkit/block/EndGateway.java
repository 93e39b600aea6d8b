package org.bukkit.block;

import org.bukkit.Location;

/**
 * Stand-in for the game server's API (not the server's own code): an end gateway's state.
 */
public interface EndGateway extends BlockState {
	long getAge();

	void setAge(long age);

	boolean isExactTeleport();

	void setExactTeleport(boolean exact);

	Location getExitLocation();

	void setExitLocation(Location location);
}
