package org.bukkit.event;

/**
 * Stand-in for the game server's API (not the server's own code): an event a listener can cancel.
 */
public interface Cancellable {
	boolean isCancelled();

	void setCancelled(boolean cancel);
}
