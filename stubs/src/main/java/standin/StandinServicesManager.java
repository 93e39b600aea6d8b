package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;

/**
 * Stand-in server (not the game server's code): one provider per service, the last registered.
 */
public final class StandinServicesManager implements ServicesManager {
	private final Map<Class<?>, RegisteredServiceProvider<?>> services = new ConcurrentHashMap<>();

	@Override
	public <T> void register(Class<T> service, T provider, Plugin plugin) {
		// Ignores the plug-in and replaces earlier providers, where Bukkit keeps each, ranked by
		// priority.
		services.put(service, new RegisteredServiceProvider<>(provider));
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return (RegisteredServiceProvider<T>) services.get(service);
	}
}
