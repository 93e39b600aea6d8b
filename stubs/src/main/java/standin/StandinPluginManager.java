package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * Stand-in server (not the game server's code): finds plug-ins by name and calls the listeners'
 * &#64;EventHandler methods whose parameter type is the event's class. As in the game server, where
 * each event class has its own handler list, only an EntityDamageByEntityEvent also reaches the
 * handlers of its parent class (so a PlayerTeleportEvent is no PlayerMoveEvent to them).
 */
public final class StandinPluginManager implements PluginManager {
	private final StandinServer server;
	private final List<Handler> handlers = new CopyOnWriteArrayList<>();

	private record Handler(Plugin plugin, Listener listener, Method method, Class<?> type) {
	}

	StandinPluginManager(StandinServer server) {
		this.server = server;
	}

	@Override
	public Plugin getPlugin(String name) {
		return server.getPlugin(name);
	}

	@Override
	public void disablePlugin(Plugin plugin) {
		server.disablePlugin(plugin);
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		Set<Method> methods = new LinkedHashSet<>();
		for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				methods.add(m);
			}
		}
		for (Method m : methods) {
			if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1
					&& Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
				m.setAccessible(true);
				handlers.add(new Handler(plugin, listener, m, m.getParameterTypes()[0]));
			}
		}
	}

	/** Forgets the listeners of the plug-in. */
	public void unregisterAll(Plugin plugin) {
		handlers.removeIf(h -> h.plugin == plugin);
	}

	@Override
	public void callEvent(Event event) {
		for (Handler h : handlers) {
			if (h.plugin.isEnabled() && (h.type == event.getClass()
					|| h.type == EntityDamageEvent.class && event instanceof EntityDamageByEntityEvent)) {
				try {
					h.method.invoke(h.listener, event);
				} catch (InvocationTargetException e) {
					System.err.println("Could not pass " + event.getEventName() + " to " + h.plugin.getName() + ":");
					e.getCause().printStackTrace();
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
