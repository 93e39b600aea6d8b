package org.bukkit.block;

import org.bukkit.profile.PlayerProfile;

/**
 * Stand-in for the game server's API (not the server's own code): a head's state.
 */
public interface Skull extends BlockState {
	boolean hasOwner();

	PlayerProfile getOwnerProfile();

	void setOwnerProfile(PlayerProfile profile);
}
