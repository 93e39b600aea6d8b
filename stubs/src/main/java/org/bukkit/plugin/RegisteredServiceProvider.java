package org.bukkit.plugin;

/**
 * Stand-in for the game server's API (not the server's own code): a registered service with its provider.
 */
public class RegisteredServiceProvider<T> {
	private final Class<T> service;
	private final T provider;
	private final Plugin plugin;

	public RegisteredServiceProvider(Class<T> service, T provider, Plugin plugin) {
		this.service = service;
		this.provider = provider;
		this.plugin = plugin;
	}

	public Class<T> getService() {
		return service;
	}

	public T getProvider() {
		return provider;
	}

	public Plugin getPlugin() {
		return plugin;
	}
}
