package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Stand-in for the game server's API (not the server's own code): a player right-clicks a point on an entity.
 */
public class PlayerInteractAtEntityEvent extends PlayerInteractEntityEvent {

	public PlayerInteractAtEntityEvent(Player player, Entity rightClicked) {
		super(player, rightClicked);
	}
}
