package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Stand-in for the game server's API (not the server's own code): a player fills a bucket from a block.
 */
public class PlayerBucketFillEvent extends PlayerBucketEvent {
	public PlayerBucketFillEvent(Player player, Block blockClicked) {
		super(player, blockClicked);
	}
}
