package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;

import net.milkbowl.vault.economy.Economy;

/**
 * Stand-in server (not the game server's code): worlds in memory, players, plug-ins loaded from
 * their plugin.yml, commands, events, a tick-driven scheduler and services. Plug-ins keep their
 * files under plugins/ in the process working directory, beside players.txt, which keeps the id
 * and name of everyone who has joined. Making one installs it into Bukkit.
 */
public final class StandinServer implements Server {
	private final Map<String, StandinWorld> worlds = new LinkedHashMap<>();
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
	private final Map<String, CommandEntry> commands = new LinkedHashMap<>();
	private final Map<UUID, StandinPlayer> players = new ConcurrentHashMap<>();
	private final Map<UUID, String> played = new ConcurrentHashMap<>();
	private final File playedFile = new File("players.txt");
	private final StandinConsole console = new StandinConsole(this);
	private final StandinPluginManager pluginManager = new StandinPluginManager(this);
	private final StandinScheduler scheduler = new StandinScheduler();
	private final StandinServicesManager servicesManager = new StandinServicesManager();
	private final StandinEconomy economy = new StandinEconomy();
	private volatile BiConsumer<String, String> messagePrinter;
	private ClassLoader jarLoader = getClass().getClassLoader();

	private record CommandEntry(JavaPlugin plugin, String name) {
	}

	public StandinServer() {
		createWorld("world");
		createWorld("world_nether");
		Bukkit.setServer(this);
		servicesManager.register(Economy.class, economy, null);
		addPlugin(new WorldEditPlugin(), "WorldEdit", "7.0.0");
		try {
			if (playedFile.isFile()) {
				for (String line : Files.readAllLines(playedFile.toPath())) {
					String[] idAndName = line.split(" ", 2);
					played.put(UUID.fromString(idAndName[0]), idAndName[1]);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// ---- messages

	/** Gets (receiver name, message) for every message sent to a player or the console. */
	public void setMessagePrinter(BiConsumer<String, String> printer) {
		messagePrinter = printer;
	}

	void printMessage(String receiver, String message) {
		BiConsumer<String, String> p = messagePrinter;
		if (p != null) {
			p.accept(receiver, message);
		}
	}

	public StandinEconomy getEconomy() {
		return economy;
	}

	public StandinConsole getConsole() {
		return console;
	}

	@Override
	public CommandSender getConsoleSender() {
		return console;
	}

	// ---- worlds

	/** Makes a new flat world (or returns the one with this name). */
	public synchronized StandinWorld createWorld(String name) {
		return worlds.computeIfAbsent(name, StandinWorld::new);
	}

	@Override
	public synchronized StandinWorld getWorld(String name) {
		return worlds.get(name);
	}

	@Override
	public synchronized List<World> getWorlds() {
		return new ArrayList<>(worlds.values());
	}

	@Override
	public BlockData createBlockData(String data) {
		return StandinBlockData.parse(data);
	}

	@Override
	public Inventory createInventory(InventoryHolder owner, int size) {
		return new StandinInventory(size);
	}

	// ---- players

	/**
	 * A player joins (again, when seen before) at the spawn of "world" (or where they left);
	 * listeners get a PlayerJoinEvent.
	 */
	public StandinPlayer addPlayer(String name) {
		StandinPlayer p = players.computeIfAbsent(StandinPlayer.idOf(name),
				id -> new StandinPlayer(this, name, getWorld("world").getSpawnLocation()));
		if (played.putIfAbsent(p.getUniqueId(), p.getName()) == null) {
			try {
				Files.writeString(playedFile.toPath(), p.getUniqueId() + " " + p.getName() + "\n", StandardOpenOption.CREATE,
						StandardOpenOption.APPEND);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		if (!p.isOnline()) {
			p.setOnline(true);
			pluginManager.callEvent(new PlayerJoinEvent(p));
		}
		return p;
	}

	/** The player leaves; they stay known as an offline player. */
	public void removePlayer(StandinPlayer player) {
		player.setOnline(false);
	}

	/** The online player with this name (any case), or null. */
	public StandinPlayer getPlayer(String name) {
		for (StandinPlayer p : players.values()) {
			if (p.isOnline() && p.getName().equalsIgnoreCase(name)) {
				return p;
			}
		}
		return null;
	}

	@Override
	public Collection<StandinPlayer> getOnlinePlayers() {
		List<StandinPlayer> list = new ArrayList<>();
		for (StandinPlayer p : players.values()) {
			if (p.isOnline()) {
				list.add(p);
			}
		}
		return list;
	}

	@Override
	public Player getPlayer(UUID id) {
		StandinPlayer p = players.get(id);
		return p != null && p.isOnline() ? p : null;
	}

	@Override
	public OfflinePlayer getOfflinePlayer(UUID id) {
		StandinPlayer p = players.get(id);
		return p != null ? p : new StandinOfflinePlayer(played.get(id), id);
	}

	@Override
	public OfflinePlayer getOfflinePlayer(String name) {
		for (StandinPlayer p : players.values()) {
			if (p.getName().equalsIgnoreCase(name)) {
				return p;
			}
		}
		return new StandinOfflinePlayer(name, StandinPlayer.idOf(name));
	}

	// ---- plug-ins

	/** Loads the plug-in whose plugin.yml the loader finds (not enabled yet). */
	public JavaPlugin loadPlugin(ClassLoader loader) {
		return loadPlugin(loader, loader.getResource("plugin.yml"));
	}

	/**
	 * Loads the plug-in from its jar (its own plugin.yml first), not enabled yet. Its classes see
	 * those of the jars loaded before it, as plug-ins see the plug-ins they depend on.
	 */
	public JavaPlugin loadPlugin(File jar) throws IOException {
		URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, jarLoader);
		jarLoader = loader;
		URL yml = loader.findResource("plugin.yml");
		return loadPlugin(loader, yml != null ? yml : loader.getResource("plugin.yml"));
	}

	private JavaPlugin loadPlugin(ClassLoader loader, URL yml) {
		if (yml == null) {
			throw new IllegalArgumentException("No plugin.yml found");
		}
		Map<?, ?> map;
		try (InputStream in = yml.openStream()) {
			map = new Yaml().load(in);
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot read " + yml, e);
		}
		String name = String.valueOf(map.get("name"));
		String main = String.valueOf(map.get("main"));
		Map<String, List<String>> cmds = new LinkedHashMap<>();
		if (map.get("commands") instanceof Map<?, ?> c) {
			c.forEach((k, v) -> {
				Object aliases = v instanceof Map<?, ?> m ? m.get("aliases") : null;
				cmds.put(String.valueOf(k), textList(aliases));
			});
		}
		PluginDescriptionFile description = new PluginDescriptionFile(name, String.valueOf(map.get("version")), main,
				cmds, textList(map.get("softdepend")));
		JavaPlugin plugin;
		try {
			plugin = Class.forName(main, true, loader).asSubclass(JavaPlugin.class).getDeclaredConstructor()
					.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot make " + main, e);
		}
		register(plugin, description);
		return plugin;
	}

	private static List<String> textList(Object o) {
		List<String> list = new ArrayList<>();
		if (o instanceof List<?> l) {
			l.forEach(item -> list.add(String.valueOf(item)));
		} else if (o != null) {
			list.addAll(Arrays.asList(String.valueOf(o).split("\\s*,\\s*")));
		}
		return list;
	}

	/** Adds an already made plug-in (without commands) under a name (not enabled yet). */
	public void addPlugin(JavaPlugin plugin, String name, String version) {
		register(plugin, new PluginDescriptionFile(name, version, plugin.getClass().getName(), Map.of(), List.of()));
	}

	private synchronized void register(JavaPlugin plugin, PluginDescriptionFile description) {
		String name = description.getName();
		if (plugins.containsKey(name)) {
			throw new IllegalArgumentException("A plug-in named " + name + " is loaded already");
		}
		plugin.init(this, description);
		plugins.put(name, plugin);
		description.getCommands().forEach((command, aliases) -> {
			commands.putIfAbsent(command.toLowerCase(), new CommandEntry(plugin, command));
			aliases.forEach(a -> commands.putIfAbsent(a.toLowerCase(), new CommandEntry(plugin, command)));
		});
	}

	synchronized Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public synchronized List<JavaPlugin> getPlugins() {
		return new ArrayList<>(plugins.values());
	}

	/** Enables every loaded plug-in not enabled yet; soft dependencies that are loaded come first. */
	public void enablePlugins() {
		for (JavaPlugin p : getPlugins()) {
			enable(p, new ArrayList<>());
		}
	}

	private void enable(JavaPlugin plugin, List<JavaPlugin> visiting) {
		if (plugin.isEnabled() || visiting.contains(plugin)) {
			return;
		}
		visiting.add(plugin);
		for (String dep : plugin.getDescription().getSoftDepend()) {
			Plugin d = getPlugin(dep);
			if (d instanceof JavaPlugin jd) {
				enable(jd, visiting);
			}
		}
		try {
			plugin.setEnabled(true);
		} catch (Throwable e) {
			System.err.println("Error while enabling " + plugin.getName() + ":");
			e.printStackTrace();
			disablePlugin(plugin);
		}
	}

	/** Disables the plug-in (onDisable), cancels its tasks and forgets its listeners. */
	public void disablePlugin(Plugin plugin) {
		if (plugin instanceof JavaPlugin jp && jp.isEnabled()) {
			try {
				jp.setEnabled(false);
			} catch (Throwable e) {
				System.err.println("Error while disabling " + plugin.getName() + ":");
				e.printStackTrace();
			}
			scheduler.cancelTasks(plugin);
			pluginManager.unregisterAll(plugin);
		}
	}

	/** Disables all plug-ins, the last loaded first, and stops the asynchronous pool. */
	public void shutdown() {
		List<JavaPlugin> list = getPlugins();
		for (int i = list.size() - 1; i >= 0; i--) {
			disablePlugin(list.get(i));
		}
		scheduler.shutdown();
	}

	// ---- commands

	/**
	 * Runs a command line (a leading slash is allowed). False when no plug-in owns the command;
	 * an error in the command is printed and told to the sender.
	 */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
		String[] parts = line.split(" ");
		CommandEntry entry = command(parts[0]);
		if (entry == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		try {
			entry.plugin.onCommand(sender, new Command(entry.name), parts[0], Arrays.copyOfRange(parts, 1, parts.length));
		} catch (Throwable e) {
			System.err.println("Error while running /" + line + ":");
			e.printStackTrace();
			sender.sendMessage("An internal error occurred while attempting to perform this command");
		}
		return true;
	}

	/**
	 * Completions for a command line; a trailing space starts a new empty argument. The first word
	 * completes to command names; when the plug-in answers null, names of online players are
	 * offered.
	 */
	public List<String> tabComplete(CommandSender sender, String commandLine) {
		String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
		String[] parts = line.split(" ", -1);
		List<String> result = new ArrayList<>();
		if (parts.length == 1) {
			synchronized (this) {
				for (String label : commands.keySet()) {
					if (label.startsWith(parts[0].toLowerCase())) {
						result.add(label);
					}
				}
			}
			return result;
		}
		CommandEntry entry = command(parts[0]);
		if (entry == null) {
			return result;
		}
		String[] args = Arrays.copyOfRange(parts, 1, parts.length);
		List<String> answer = entry.plugin.onTabComplete(sender, new Command(entry.name), parts[0], args);
		if (answer != null) {
			return answer;
		}
		String last = args[args.length - 1].toLowerCase();
		for (StandinPlayer p : getOnlinePlayers()) {
			if (p.getName().toLowerCase().startsWith(last)) {
				result.add(p.getName());
			}
		}
		return result;
	}

	private synchronized CommandEntry command(String label) {
		CommandEntry e = commands.get(label.toLowerCase());
		return e != null && e.plugin.isEnabled() ? e : null;
	}

	// ---- scheduler, events, services

	@Override
	public StandinPluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public StandinScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public StandinServicesManager getServicesManager() {
		return servicesManager;
	}

	/** Advances n ticks, running due main-thread tasks on this thread. */
	public void tick(int n) {
		for (int i = 0; i < n; i++) {
			scheduler.tick();
		}
	}
}
