package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for the game server's API (not the server's own code): runs tasks on the server's main thread by ticks (20 a second), or on another
 * thread (the asynchronous ones). Delays and periods are in ticks.
 */
public interface BukkitScheduler {
	BukkitTask runTask(Plugin plugin, Runnable task);

	BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

	BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);

	BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay);
}
