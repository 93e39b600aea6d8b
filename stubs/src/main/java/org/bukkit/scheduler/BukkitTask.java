package org.bukkit.scheduler;

/**
 * Stand-in for the game server's API (not the server's own code): a scheduled task.
 */
public interface BukkitTask {
	/** Stops the task; a run already going finishes. */
	void cancel();
}
