package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.LocalSession;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the WorldEdit plug-in (not WorldEdit's own code): keeps a session per player.
 */
public class WorldEditPlugin extends JavaPlugin {

	private final Map<UUID, LocalSession> sessions = new HashMap<>();

	public synchronized LocalSession getSession(Player player) {
		return sessions.computeIfAbsent(player.getUniqueId(), id -> new LocalSession());
	}
}
