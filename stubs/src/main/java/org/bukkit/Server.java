package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for the game server's API (not the server's own code): the server.
 */
public interface Server {
	CommandSender getConsoleSender();

	PluginManager getPluginManager();

	BukkitScheduler getScheduler();

	ServicesManager getServicesManager();

	World getWorld(String name);

	List<World> getWorlds();

	Collection<? extends Player> getOnlinePlayers();

	/** The online player with this id, or null. */
	Player getPlayer(UUID id);

	OfflinePlayer getOfflinePlayer(UUID id);

	OfflinePlayer getOfflinePlayer(String name);

	BlockData createBlockData(String data);

	/** An empty inventory of the given size, not tied to a block. */
	Inventory createInventory(InventoryHolder owner, int size);
}
