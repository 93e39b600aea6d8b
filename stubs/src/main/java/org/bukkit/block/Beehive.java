package org.bukkit.block;

import java.util.List;

import org.bukkit.entity.Bee;

/**
 * Stand-in for the game server's API (not the server's own code): a beehive's state.
 */
public interface Beehive extends BlockState {
	void addEntity(Bee bee);

	/** Takes all bees out of the hive. */
	List<Bee> releaseEntities();
}
