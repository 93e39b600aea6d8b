package org.bukkit.plugin;

/**
 * Stand-in for the game server's API (not the server's own code): services plug-ins offer each other (one provider per service here).
 */
public interface ServicesManager {
	<T> void register(Class<T> service, T provider, Plugin plugin);

	/** The registration for the service, or null when none. */
	<T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
