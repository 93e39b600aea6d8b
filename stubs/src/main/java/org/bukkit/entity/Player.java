package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permission;

/**
 * Stand-in for the game server's API (not the server's own code): a player who is online.
 */
public interface Player extends LivingEntity, CommandSender, OfflinePlayer {
	PlayerInventory getInventory();

	/** Moves the player; true when moved. */
	boolean teleport(Location location);

	boolean hasPermission(Permission permission);

	boolean getAllowFlight();

	void setAllowFlight(boolean flight);
}
