package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Stand-in for the game server's API (not the server's own code): a player joins the server.
 */
public class PlayerJoinEvent extends Event {
	private final Player player;

	public PlayerJoinEvent(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}
}
