package org.bukkit.event;

/**
 * Stand-in for the game server's API (not the server's own code): marks a class whose @EventHandler methods get events.
 */
public interface Listener {
}
