package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Stand-in for the game server's API (not the server's own code): a player empties a bucket on a block.
 */
public class PlayerBucketEmptyEvent extends PlayerBucketEvent {
	public PlayerBucketEmptyEvent(Player player, Block blockClicked) {
		super(player, blockClicked);
	}
}
