package org.bukkit.event.block;

/**
 * Stand-in for the game server's API (not the server's own code): how a player interacted.
 */
public enum Action {
	LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK, LEFT_CLICK_AIR, RIGHT_CLICK_AIR, PHYSICAL;
}
