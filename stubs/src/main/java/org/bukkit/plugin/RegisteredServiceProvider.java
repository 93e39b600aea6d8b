package org.bukkit.plugin;

/**
 * Stand-in for the game server's API (not the server's own code): a registered service with its provider.
 */
public class RegisteredServiceProvider<T> {
	private final T provider;

	public RegisteredServiceProvider(T provider) {
		this.provider = provider;
	}

	public T getProvider() {
		return provider;
	}
}
