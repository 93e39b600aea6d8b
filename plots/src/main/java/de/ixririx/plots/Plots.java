/*
 * Plugin entry point that sets up the plots system at enable time and routes the gs and plot
 * commands to registered subcommand executors. onEnable parses the plugin version and starts an
 * asynchronous update check. It then registers and sorts the executors, creates the data folders
 * and loads the config, disabling the plugin if none loads. After that it starts the shared
 * PlotsTimer and probes optional economy and WorldEdit support, which is reached only by
 * reflection, so each ECO_ and WE_ helper falls back to false or plain text when the helper cannot
 * be used.
 */
package de.ixririx.plots;

import de.ixririx.plots.api.DisableListener;
import de.ixririx.plots.cmd.AddMemberCommand;
import de.ixririx.plots.cmd.ClearCommand;
import de.ixririx.plots.cmd.CreateCommand;
import de.ixririx.plots.cmd.GetCommand;
import de.ixririx.plots.cmd.HeightCommand;
import de.ixririx.plots.cmd.HelpCommand;
import de.ixririx.plots.cmd.HomeCommand;
import de.ixririx.plots.cmd.IExecutable;
import de.ixririx.plots.cmd.InfoCommand;
import de.ixririx.plots.cmd.ListCommand;
import de.ixririx.plots.cmd.MakeSnapshotCommand;
import de.ixririx.plots.cmd.PropertyCommand;
import de.ixririx.plots.cmd.RemoveCommand;
import de.ixririx.plots.cmd.RemoveMemberCommand;
import de.ixririx.plots.cmd.RenameCommand;
import de.ixririx.plots.cmd.ResetCommand;
import de.ixririx.plots.cmd.SetOwnerCommand;
import de.ixririx.plots.cmd.SetPriceCommand;
import de.ixririx.plots.cmd.SupportCommand;
import de.ixririx.plots.cmd.TpCommand;
import de.ixririx.plots.cmd.UpdateCommand;
import de.ixririx.plots.cmd.VersionCommand;
import de.ixririx.plots.cmd.WarpCommand;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class Plots extends JavaPlugin {
	
	private static final String STANDARD_PREFIX = ChatColor.WHITE+""+ChatColor.BOLD+"["+ChatColor.AQUA+""+ChatColor.BOLD+"Plots"+ChatColor.WHITE+""+ChatColor.BOLD+"] "+ChatColor.RESET;
	protected static final String CONFIG_PREFIX = "&f&l[&b&lPlots&f&l]";
	/**
	 * Starts as the built-in prefix and is replaced in onEnable only if the config supplies one,
	 * so messages sent before the config loads use the standard prefix.
	 */
	private static String prefix = STANDARD_PREFIX;
	
	/**
	 * Relative to the server's working directory and ending in a separator, so a file name can be
	 * appended directly.
	 */
	public static final String PLOT_DIR = "."+File.separator+"plugins"+File.separator+"Plots"+File.separator+"plots"+File.separator;
	public static final String AREA_DIR = "."+File.separator+"plugins"+File.separator+"Plots"+File.separator+"areas"+File.separator;
	/**
	 * Set in onEnable; Version.INVALID when the plugin description's version string cannot be
	 * parsed.
	 */
	public static Version VERSION;
	public static Plugin PLOTS;
	/**
	 * Empty until the update check reports a newer version. Stays empty when the plugin's own
	 * version cannot be decoded.
	 */
	private static Optional<Version> update;
	/**
	 * Filled and sorted in onEnable and emptied in onDisable, so a re-enable does not register
	 * each executor twice; dispatch picks the first entry in this order whose acceptCommand
	 * matches.
	 */
	private static final List<IExecutable> commands = new ArrayList<>();
	private static final List<DisableListener> disableListeners = new ArrayList<>();
	public static PlotsTimer timer;
	public static Config config;
	/**
	 * Both flags reflect only whether the reflective init call succeeded during onEnable.
	 */
	private static boolean weLoaded = false;
	private static boolean vaultLoaded = false;
	
	/**
	 * Ignores null and any listener already present by equals, so each listener is notified at
	 * most once per disable.
	 */
	public static final void addDisableListener(DisableListener l) {
		if (l == null || disableListeners.contains(l)) {
			return;
		}
		disableListeners.add(l);
	}
	
	public static final boolean isWorldEditLoaded() {
		return weLoaded;
	}
	
	public static final boolean isVaultLoaded() {
		return vaultLoaded;
	}
	
	/**
	 * Looks the class up by name on every call; catching Throwable also turns class loading errors
	 * into null, which callers treat as the integration being absent.
	 */
	private static final Class<?> getWorldEditClass() {
		try {
			return Class.forName("de.ixririx.plots.WorldEdit");
		}
		catch (Throwable e) {
			return null;
		}
	}
	
	private static final Class<?> getEconomyClass() {
		try {
			return Class.forName("de.ixririx.plots.Economy");
		}
		catch (Throwable e) {
			return null;
		}
	}
	
	/**
	 * True only if the static no-argument init method is found and returns without throwing; a
	 * reflective failure or an exception thrown inside init yields false.
	 */
	public static final boolean initEconomy() {
		Class<?> clazz = getEconomyClass();
		if (clazz == null) {
			return false;
		}
		try {
			Method m = clazz.getMethod("init");
			m.invoke(null);
			return true;
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			return false;
		}
	}
	
	/**
	 * The economy helper does the check and returns a BooleanSupplier; without it, or on any
	 * reflective failure, the result always supplies false, so the check reports too little money.
	 */
	public static BooleanSupplier ECO_hasEnough(Player player, double money) {
		Class<?> clazz = getEconomyClass();
		if (clazz == null) {
			return () -> {return false;};
		}
		try {
			Method m = clazz.getMethod("hasEnough", Player.class, double.class);
			return (BooleanSupplier) m.invoke(null, player, money);
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			return () -> {return false;};
		}
	}
	
	/**
	 * Same fallback as ECO_hasEnough: when the helper cannot be called, the supplier reports false
	 * instead of a taken payment.
	 */
	public static BooleanSupplier ECO_takeMoney(Player player, double money) {
		Class<?> clazz = getEconomyClass();
		if (clazz == null) {
			return () -> {return false;};
		}
		try {
			Method m = clazz.getMethod("takeMoney", Player.class, double.class);
			return (BooleanSupplier) m.invoke(null, player, money);
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			return () -> {return false;};
		}
	}
	
	/**
	 * Without the economy helper the amount is shown with Double.toString, so 2.5 becomes "2.5"
	 * and 100 becomes "100.0".
	 */
	@SuppressWarnings("unchecked")
	public static Supplier<String> ECO_format(double money) {
		Class<?> clazz = getEconomyClass();
		if (clazz == null) {
			return () -> {return Double.toString(money);};
		}
		try {
			Method m = clazz.getMethod("format", double.class);
			return (Supplier<String>) m.invoke(null, money);
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			return () -> {return Double.toString(money);};
		}
	}
	
	/**
	 * Hands the WorldEdit plugin instance to the helper's static setWorldEdit; true only if that
	 * call completes.
	 */
	public static final boolean initWorldEdit(Plugin plugin) {
		Class<?> clazz = getWorldEditClass();
		if (clazz == null) {
			return false;
		}
		try {
			Method m = clazz.getMethod("setWorldEdit", Plugin.class);
			m.invoke(null, plugin);
			return true;
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			return false;
		}
	}

	/**
	 * Returns the helper's boolean result; reflective failures are printed and reported as false.
	 */
	public static final boolean WE_create(Player player, String plotName, String typeShort) {
		Class<?> clazz = getWorldEditClass();
		if (clazz == null) {
			return false;
		}
		try {
			Method m = clazz.getMethod("create", Player.class, String.class, String.class);
			return (boolean) m.invoke(null, player, plotName, typeShort);
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	@Deprecated
	public static final boolean WE_createArea(Player player, String name) {
		Class<?> clazz = getWorldEditClass();
		if (clazz == null) {
			return false;
		}
		try {
			Method m = clazz.getMethod("setWorldEdit", Player.class, String.class);
			return (boolean) m.invoke(null, player, name);
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	protected static final boolean isUpdateAvailable() {
		return getUpdateVersion().isPresent();
	}
	
	protected static final Optional<Version> getUpdateVersion() {
		return update;
	}
	
	public static final String getPrefix() {
		return prefix;
	}
	
	public static final String getStandardPrefix() {
		return STANDARD_PREFIX;
	}

	@Override
	public void onEnable() {
		PLOTS = this;
		this.getServer().getConsoleSender().sendMessage(prefix+ChatColor.GREEN+"Enabling...");
		//Check for update
		try {
			// A version string that Version.fromString rejects with IllegalArgumentException skips
			// the update check entirely and lands in the catch below.
			VERSION = Version.fromString(this.getDescription().getVersion());
			update = Optional.empty();
			// The callback runs whenever the lookup completes, possibly after onEnable has
			// returned, so update can change after the plugin is enabled.
			new UpdateChecker(this, 44573).getVersion().thenAccept(version -> {
				try {
					Version v = Version.fromString(version);
					// A compareTo result of -1 or less means the running version is older than the
					// fetched one; an equal or newer running version reports no update.
					if (VERSION.compareTo(v) <= -1) {
						update = Optional.ofNullable(v);
						this.getServer().getConsoleSender().sendMessage(prefix+ChatColor.YELLOW+"Update available: "+v.toString());
					}
					else {
						update = Optional.empty();
						this.getServer().getConsoleSender().sendMessage(prefix+ChatColor.YELLOW+"No update available.");
					}
				} catch(IllegalArgumentException e1) {
					this.getServer().getConsoleSender().sendMessage(prefix+ChatColor.RED+"Can't check for updates because the server response couldn't be decoded:");
					e1.printStackTrace();
				}
			}).exceptionally(t -> {
				this.getServer().getConsoleSender().sendMessage(prefix+ChatColor.RED+"Couldn't connect to SpigotMC.org to check for updates:");
				t.printStackTrace();
				return null;
			});
		} catch(IllegalArgumentException e) {
			VERSION = Version.INVALID;
			update = Optional.empty();
			this.getServer().getConsoleSender().sendMessage(prefix+ChatColor.RED+"Couldn't decode plugin version:");
			e.printStackTrace();
		}
		if (VERSION.isBeta()) {
			this.getServer().getConsoleSender().sendMessage(prefix+ChatColor.YELLOW+"You are currently running a beta version of Plots.");
		}
		//Register commands
		commands.add(new VersionCommand());
		commands.add(new AddMemberCommand());
		commands.add(new ClearCommand());
		commands.add(new CreateCommand());
		commands.add(new GetCommand());
		commands.add(new HelpCommand());
		commands.add(new HomeCommand());
		commands.add(new InfoCommand());
		commands.add(new ListCommand());
		commands.add(new PropertyCommand());
		commands.add(new RemoveCommand());
		commands.add(new RemoveMemberCommand());
		commands.add(new RenameCommand());
		commands.add(new SetOwnerCommand());
		commands.add(new SupportCommand());
		commands.add(new TpCommand());
		commands.add(new UpdateCommand());
		commands.add(new WarpCommand());
		commands.add(new SetPriceCommand());
		commands.add(new HeightCommand());
		commands.add(new MakeSnapshotCommand());
		commands.add(new ResetCommand());
		// Sorting fixes the order in which executors are tried, and so which one wins if two
		// accept the same name.
		commands.sort(IExecutable.COMMAND_SORTER);
		//Create data directories
		File file = new File(PLOT_DIR);
		if (!file.exists()) {
			// mkdirs also creates the parent plugin folder when it is missing.
			file.mkdirs();
		}
		File f = new File(AREA_DIR);
		if (!f.exists()) {
			f.mkdirs();
		}
		//Check for config else disable plugin
		Filer.readConfig().ifPresent(cfg -> Plots.config = cfg);
		if (config == null) {
			this.getServer().getConsoleSender().sendMessage(Plots.prefix+ChatColor.RED+"Couldn't load config, disable plugin!");
			this.getServer().getPluginManager().disablePlugin(this);
			return;
		}
		Translate.reload();
		//Assign static prefix
		Plots.config.getPrefix().ifPresent(pre -> Plots.prefix = pre);
		//Create plot timer
		timer = new PlotsTimer();
		// Bukkit runs the timer on the main thread after 200 ticks and then every 200 ticks,
		// re-arming PlotsTimer's single request each period.
		Bukkit.getScheduler().runTaskTimer(this, timer, 200L, 200L);
		//Try to get economy support
		Plots.vaultLoaded = Plots.initEconomy();
		//Try to get area editing support
		Plugin plugin = Bukkit.getServer().getPluginManager().getPlugin("WorldEdit");
		// WorldEdit must be both installed and enabled before the helper is handed its instance.
		if (plugin == null || !plugin.isEnabled()) {
			this.getServer().getConsoleSender().sendMessage(prefix+ChatColor.RED+"Couldn't find WorldEdit!");
			Plots.weLoaded = false;
		}
		else {
			Plots.weLoaded = Plots.initWorldEdit(plugin);
		}
		//Register listener
		this.getServer().getPluginManager().registerEvents(new PlotListener(), this);
		this.getServer().getConsoleSender().sendMessage(prefix+ChatColor.GREEN+"Plugin was enabled!");
	}
	
	@Override
	public void onDisable() {
		// Plot data is saved before the commands and listeners are torn down.
		Filer.saveAndClear();
		commands.clear();
		disableListeners.forEach(DisableListener::onDisable);
		disableListeners.clear();
		this.getServer().getConsoleSender().sendMessage(prefix+ChatColor.RED+"Plugin was disabled!");
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Both command names share the same dispatch; any other command returns false so Bukkit
		// handles it.
		if (cmd.getName().equalsIgnoreCase("gs") || cmd.getName().equalsIgnoreCase("plot")) {
			if (Plots.config.areCommandsDisabled()) {
				sender.sendMessage(prefix+ChatColor.RED+Translate.translate("plots.cmd_disabled", null));
				return true;
			}
			if (args.length == 0) {
				sender.sendMessage(prefix+ChatColor.RED+"/"+cmd.getName()+" help");
				return true;
			}
			else {
				// Strips the subcommand name: for /plot x a b, commandName is "x" and subArgs is
				// [a, b]; with one argument subArgs is empty.
				String[] subArgs = new String[args.length-1];
				for (int i = 1; i < args.length; i++) {
					subArgs[i-1] = args[i];
				}
				String commandName = args[0];
				for (IExecutable exe : commands) {
					if (exe.acceptCommand(commandName)) {
						// The executor's result is returned as is, and the lowercased command name
						// tells it whether gs or plot was used.
						return exe.onCommand(sender, subArgs, cmd.getName().toLowerCase());
					}
				}
			}
			// Reached when no executor accepts the subcommand name.
			sender.sendMessage(prefix+ChatColor.RED+"/"+cmd.getName().toLowerCase()+" help");
			return true;
		}
		return false;
	}
	
	@Override
	public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("gs") || cmd.getName().equalsIgnoreCase("plot")) {
			if (Plots.config.areCommandsDisabled()) {
				return null;
			}
			if (args.length > 0) {
				String[] subArgs = new String[args.length-1];
				for (int i = 1; i < args.length; i++) {
					subArgs[i-1] = args[i];
				}
				String commandName = args[0];
				for (IExecutable exe : commands) {
					if (exe.acceptCommand(commandName)) {
						return exe.onTabComplete(sender, subArgs);
					}
				}
				// No executor accepted the first argument, so every command name that starts with
				// the typed text, ignoring case, is offered; for "ab" that includes names
				// beginning with ab or AB.
				List<String> list = new ArrayList<>();
				for (IExecutable exe : commands) {
					if (exe.getCommand().toLowerCase().startsWith(commandName.toLowerCase())) {
						list.add(exe.getCommand());
					}
				}
				return list;
			}
		}
		// Null instead of an empty list, which lets Bukkit apply its default completion.
		return null;
	}
}
