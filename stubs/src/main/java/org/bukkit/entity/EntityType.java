package org.bukkit.entity;

/**
 * Stand-in for the game server's API (not the server's own code): kinds of entities (a spawner's creature).
 */
public enum EntityType {
	PIG, COW, SHEEP, CHICKEN, ZOMBIE, SKELETON, SPIDER, CREEPER, BEE;
}
