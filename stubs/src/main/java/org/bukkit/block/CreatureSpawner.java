package org.bukkit.block;

import org.bukkit.entity.EntityType;

/**
 * Stand-in for the game server's API (not the server's own code): a spawner's state.
 */
public interface CreatureSpawner extends BlockState {
	int getDelay();

	void setDelay(int value);

	int getMaxNearbyEntities();

	void setMaxNearbyEntities(int value);

	int getMinSpawnDelay();

	void setMinSpawnDelay(int value);

	int getMaxSpawnDelay();

	void setMaxSpawnDelay(int value);

	int getRequiredPlayerRange();

	void setRequiredPlayerRange(int value);

	int getSpawnCount();

	void setSpawnCount(int value);

	int getSpawnRange();

	void setSpawnRange(int value);

	EntityType getSpawnedType();

	void setSpawnedType(EntityType type);
}
