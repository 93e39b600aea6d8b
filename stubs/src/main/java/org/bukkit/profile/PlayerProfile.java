package org.bukkit.profile;

import java.io.Serializable;
import java.util.UUID;

/**
 * Stand-in for the game server's API (not the server's own code): the profile a head shows (kept serializable for
 * the object streams).
 */
public interface PlayerProfile extends Serializable {
	UUID getUniqueId();

	String getName();
}
