package org.bukkit;

import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

/**
 * Stand-in for the game server's API (not the server's own code): a world of blocks.
 */
public interface World {
	String getName();

	Block getBlockAt(int x, int y, int z);

	Location getSpawnLocation();

	WorldBorder getWorldBorder();

	/** Makes an entity of the given kind at the location; the function sets it up first. */
	<T extends Entity> T spawn(Location location, Class<T> kind, Consumer<T> function);
}
