package org.bukkit.event;

/**
 * Stand-in for the game server's API (not the server's own code): something that happened, passed to listeners.
 */
public abstract class Event {
	public String getEventName() {
		return getClass().getSimpleName();
	}
}
