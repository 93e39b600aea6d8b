package de.ixririx.plots;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandinPlayer;
import standin.StandinServer;
import standin.UpdateEndpoint;

/**
 * The one stand-in server of the test JVM (the plug-in keeps static state), with Plots loaded from
 * the class path and enabled in a fresh working directory.
 */
public final class TestServer {

	public static final StandinServer SERVER;
	public static final JavaPlugin PLOTS;
	/** Answers the plug-in's update check with its own version until a test changes it. */
	public static final UpdateEndpoint UPDATES;

	static {
		delete(new File("plugins"));
		try {
			UPDATES = UpdateEndpoint.start(0, "1.0.0");
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("plots.update-url", UPDATES.getUrl());
		SERVER = new StandinServer();
		PLOTS = SERVER.loadPlugin(TestServer.class.getClassLoader());
		SERVER.enablePlugins();
	}

	private TestServer() {
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** The player, online in world at its spawn, with exactly the given permissions. */
	public static StandinPlayer player(String name, String... permissions) {
		StandinPlayer p = SERVER.getPlayer(name);
		if (p == null) {
			p = SERVER.addPlayer(name);
		}
		p.setOp(false);
		for (String node : List.of("plots.get", "plots.create", "plots.remove", "plots.info", "plots.world", "plots.admin",
				"plots.setowner", "plots.clear", "plots.update_check", "plots.interact", "plots.basic")) {
			p.removePermission(node);
		}
		for (String node : permissions) {
			p.addPermission(node);
		}
		p.setLocation(SERVER.getWorld("world").getSpawnLocation());
		return p;
	}

	/** A saved plot of the type between x0..x0+10 and z0..z0+10 in world, its sign at (x0, 65, z0 - 1). */
	public static Plot plot(String name, String type, int x0, int z0) {
		World world = SERVER.getWorld("world");
		Plot plot = new Plot(name, world, PlotType.getPlotTypeByName(type).get(), x0, x0 + 10, z0, z0 + 10, new Location(world, x0, 65, z0 - 1));
		Filer.savePlot(plot);
		return plot;
	}

	/** Sets a value in config.yml and reads the config again, as the plug-in reads it at enable. */
	public static void config(String path, Object value) {
		File file = new File("plugins/Plots/config.yml");
		YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
		yaml.set(path, value);
		try {
			yaml.save(file);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		Plots.config = Filer.readConfig().get();
	}

	/** Runs a command line and gives the messages it sent to the sender, colours stripped. */
	public static List<String> run(CommandSender sender, String line) {
		List<String> messages = sender instanceof StandinPlayer p ? p.getMessages() : SERVER.getConsole().getMessages();
		messages.clear();
		SERVER.dispatchCommand(sender, line);
		List<String> out = new ArrayList<>();
		messages.forEach(m -> out.add(ChatColor.stripColor(m)));
		return out;
	}
}
