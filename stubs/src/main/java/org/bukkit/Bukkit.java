/*
 * Forwards each static call to whichever server setServer last installed.
 */
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for the game server's API (not the server's own code): static access to the one running server.
 */
public final class Bukkit {
	private static Server server;

	private Bukkit() {
	}

	public static Server getServer() {
		return server;
	}

	/** Installs the running server (replacing any earlier one). */
	public static void setServer(Server s) {
		// Bukkit's own setServer throws UnsupportedOperationException once a server is set; this
		// one overwrites it.
		server = s;
	}

	public static CommandSender getConsoleSender() {
		return server.getConsoleSender();
	}

	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}

	public static ServicesManager getServicesManager() {
		return server.getServicesManager();
	}

	public static World getWorld(String name) {
		return server.getWorld(name);
	}

	public static List<World> getWorlds() {
		return server.getWorlds();
	}

	public static Collection<? extends Player> getOnlinePlayers() {
		return server.getOnlinePlayers();
	}

	public static Player getPlayer(UUID id) {
		return server.getPlayer(id);
	}

	public static OfflinePlayer getOfflinePlayer(UUID id) {
		return server.getOfflinePlayer(id);
	}

	public static OfflinePlayer getOfflinePlayer(String name) {
		return server.getOfflinePlayer(name);
	}

	public static BlockData createBlockData(String data) {
		return server.createBlockData(data);
	}

	public static Inventory createInventory(InventoryHolder owner, int size) {
		return server.createInventory(owner, size);
	}
}
