package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Lectern;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFormEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.AreaEffectCloudApplyEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.event.entity.LingeringPotionSplashEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerTakeLecternBookEvent;
import org.bukkit.event.player.PlayerUnleashEntityEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

/**
 * Stand-in server (not the game server's code): the program's start. Makes a stand-in server,
 * loads the plug-in jars given (or the plug-in on the class path), enables them and reads lines
 * from standard input: players join and run commands, blocks are set and events are fired as the
 * server would. Every message sent to a player or the console is printed as
 * "[receiver] message". "stop" or the end of input disables the plug-ins and ends.
 */
public final class Console {
	private static final Pattern COMMAND = Pattern.compile("(tab\\s+)?([^\\s:]+):\\s?(.*)");
	private static final Map<String, String> USAGE = Map.ofEntries(
			Map.entry("join", "join <player> [<world> <x> <y> <z>]"),
			Map.entry("perm", "perm <player> <node>"),
			Map.entry("op", "op <player>"),
			Map.entry("quit", "quit <player>"),
			Map.entry("hold", "hold <player> <MATERIAL>"),
			Map.entry("block", "block <world> <x> <y> <z> [<MATERIAL>]"),
			Map.entry("click", "click <player> <x> <y> <z> [left]"),
			Map.entry("break", "break <player> <x> <y> <z>"),
			Map.entry("place", "place <player> <x> <y> <z> <MATERIAL>"),
			Map.entry("sign", "sign <player> <x> <y> <z> <l1>|<l2>|<l3>|<l4>"),
			Map.entry("move", "move <player> <x> <y> <z>"),
			Map.entry("tp", "tp <player> <x> <y> <z>"),
			Map.entry("attack", "attack <player> <player>"),
			Map.entry("explode", "explode <world> <x> <y> <z>"),
			Map.entry("form", "form <world> <x> <y> <z> <MATERIAL>"),
			Map.entry("weather", "weather <world>"),
			Map.entry("redstone", "redstone <world> <x> <y> <z>"),
			Map.entry("grow", "grow <world> <x> <y> <z> <x2> <y2> <z2> <MATERIAL>"),
			Map.entry("flow", "flow <world> <x> <y> <z> <x2> <y2> <z2>"),
			Map.entry("spread", "spread <world> <x> <y> <z> <x2> <y2> <z2>"),
			Map.entry("tree", "tree <world> <x> <y> <z>"),
			Map.entry("push", "push <world> <x> <y> <z> <FACE>"),
			Map.entry("pull", "pull <world> <x> <y> <z> <FACE>"),
			Map.entry("prime", "prime <world> <x> <y> <z>"),
			Map.entry("cloud", "cloud <world> <x> <y> <z>"),
			Map.entry("linger", "linger <world> <x> <y> <z>"),
			Map.entry("splash", "splash <world> <x> <y> <z>"),
			Map.entry("interact", "interact <player> <x> <y> <z>"),
			Map.entry("interactat", "interactat <player> <x> <y> <z>"),
			Map.entry("unleash", "unleash <player> <x> <y> <z>"),
			Map.entry("unhang", "unhang <player> <x> <y> <z>"),
			Map.entry("lectern", "lectern <player> <x> <y> <z>"),
			Map.entry("bed", "bed <player> <x> <y> <z>"),
			Map.entry("empty", "empty <player> <x> <y> <z>"),
			Map.entry("fill", "fill <player> <x> <y> <z>"),
			Map.entry("fish", "fish <player>"),
			Map.entry("select", "select <player> <x1> <y1> <z1> <x2> <y2> <z2>"),
			Map.entry("money", "money <player> <amount>"),
			Map.entry("balance", "balance <player>"),
			Map.entry("tick", "tick <n>"));

	private final StandinServer server;
	private final PrintStream out;

	/** An entity that only has a location. */
	private interface Placed extends Entity {
		Location location();

		@Override
		default Location getLocation() {
			return location().clone();
		}

		@Override
		default World getWorld() {
			return location().getWorld();
		}
	}

	/** Something that explodes at a location (the entity of an EntityExplodeEvent). */
	public record Explosive(Location location) implements Placed {
	}

	/** An item frame hung at a location. */
	private record Frame(Location location) implements Placed, Hanging {
	}

	/** A thrown potion of poison, which is also the cloud a lingering one leaves. */
	private record Poison(Location location) implements Placed, ThrownPotion, AreaEffectCloud {
		@Override
		public List<PotionEffect> getEffects() {
			return getCustomEffects();
		}

		@Override
		public List<PotionEffect> getCustomEffects() {
			return List.of(new PotionEffect(PotionEffectType.POISON, 200, 0));
		}
	}

	public Console(StandinServer server, PrintStream out) {
		this.server = server;
		this.out = out;
	}

	/**
	 * Arguments: plug-in jars. Without any, the plug-in whose plugin.yml is on the class path is
	 * loaded. The system property plots.endpoint-version starts an {@link UpdateEndpoint}
	 * answering that version and points plots.update-url at it; when neither is set, the endpoint
	 * answers the first plug-in's own version, so the update check stays on this machine.
	 */
	public static void main(String[] args) throws IOException {
		PrintStream out = System.out;
		StandinServer server = new StandinServer();
		server.setMessagePrinter(printer(out));
		List<JavaPlugin> loaded = new ArrayList<>();
		for (String jar : args) {
			try {
				loaded.add(server.loadPlugin(new File(jar)));
			} catch (IOException | RuntimeException e) {
				out.println("error: cannot load " + jar + ": " + e.getMessage());
			}
		}
		ClassLoader loader = Console.class.getClassLoader();
		if (args.length == 0 && loader.getResource("plugin.yml") != null) {
			loaded.add(server.loadPlugin(loader));
		}
		String version = System.getProperty("plots.endpoint-version");
		if (version == null && System.getProperty("plots.update-url") == null && !loaded.isEmpty()) {
			version = loaded.get(0).getDescription().getVersion();
		}
		UpdateEndpoint endpoint = null;
		if (version != null) {
			endpoint = UpdateEndpoint.start(0, version);
			System.setProperty("plots.update-url", endpoint.getUrl());
			out.println("update endpoint " + endpoint.getUrl() + " answers " + version);
		}
		for (JavaPlugin p : loaded) {
			out.println("loaded " + p.getName() + " " + p.getDescription().getVersion());
		}
		server.enablePlugins();
		Console console = new Console(server, out);
		console.settle();
		run(server, new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), out);
		server.setMessagePrinter(printer(out));
		server.shutdown();
		if (endpoint != null) {
			endpoint.stop();
		}
		out.println("stopped");
		out.flush();
		System.exit(0);
	}

	/**
	 * Runs the lines of the reader on a server whose plug-ins are enabled, until "stop" or the end
	 * of input, printing to out; the server is not shut down.
	 */
	public static void run(StandinServer server, BufferedReader in, PrintStream out) throws IOException {
		Console console = new Console(server, out);
		server.setMessagePrinter(printer(out));
		try {
			String line;
			while ((line = in.readLine()) != null && console.execute(line)) {
				// next line
			}
		} finally {
			server.setMessagePrinter(null);
		}
	}

	private static BiConsumer<String, String> printer(PrintStream out) {
		return (receiver, message) -> out.println("[" + receiver + "] " + ChatColor.stripColor(message));
	}

	/** Runs one line; false when it is "stop". */
	public boolean execute(String line) {
		String text = line.strip();
		if (text.isEmpty() || text.startsWith("#")) {
			return true;
		}
		out.println("> " + text);
		if (text.equals("stop")) {
			return false;
		}
		try {
			handle(line.stripLeading(), text.split("\\s+"));
		} catch (NumberFormatException e) {
			out.println("error: not a number: " + e.getMessage());
		} catch (RuntimeException e) {
			out.println("error: " + e.getMessage());
		}
		settle();
		return true;
	}

	/**
	 * Runs one server tick, as a running server would after each line, then waits (up to 5 s)
	 * until no asynchronous task runs, so their messages show in order.
	 */
	public void settle() {
		// One tick per line, where a game server ticks twenty times a second on its own, so
		// scheduled tasks wait for input.
		server.tick(1);
		long end = System.nanoTime() + 5_000_000_000L;
		while (server.getScheduler().getAsyncRunning() > 0 && System.nanoTime() < end) {
			pause(5);
		}
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void handle(String line, String[] w) {
		Matcher m = COMMAND.matcher(line);
		if (m.matches()) {
			CommandSender sender = m.group(2).equalsIgnoreCase("console") ? server.getConsole() : player(m.group(2));
			if (m.group(1) != null) {
				out.println("tab " + server.tabComplete(sender, m.group(3)));
			} else {
				server.dispatchCommand(sender, m.group(3));
			}
			return;
		}
		String usage = USAGE.get(w[0]);
		if (usage == null) {
			throw new IllegalArgumentException("unknown line (try <player>: /<command>, tab, stop, "
					+ String.join(", ", new TreeSet<>(USAGE.keySet())) + ")");
		}
		int words = usage.replaceAll("\\[.*\\]", "").trim().split(" ").length;
		int most = usage.split(" ").length;
		if (w.length != words && w.length != most && !w[0].equals("sign")) {
			throw new IllegalArgumentException("usage: " + usage);
		}
		switch (w[0]) {
		case "join" -> {
			StandinPlayer p = server.addPlayer(w[1]);
			if (w.length == 6) {
				p.setLocation(new Location(world(w[2]), num(w[3]), num(w[4]), num(w[5])));
			}
		}
		case "perm" -> player(w[1]).addPermission(w[2]);
		case "op" -> player(w[1]).setOp(true);
		case "quit" -> server.removePlayer(player(w[1]));
		case "hold" -> player(w[1]).setItemInHand(new ItemStack(material(w[2])));
		case "block" -> {
			Block b = block(world(w[1]), w, 2);
			if (w.length == 6) {
				b.setType(material(w[5]));
			}
			out.println("block " + b.getType());
		}
		case "click" -> {
			if (w.length == 6 && !w[5].equals("left")) {
				throw new IllegalArgumentException("usage: " + usage);
			}
			StandinPlayer p = player(w[1]);
			Action action = w.length == 6 ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK;
			call(new PlayerInteractEvent(p, action, block(p.getWorld(), w, 2), BlockFace.UP));
		}
		case "break" -> {
			StandinPlayer p = player(w[1]);
			Block b = block(p.getWorld(), w, 2);
			// Only turns the block to air; after a break that is not cancelled, the game server
			// would also drop the block's items, but nothing drops here.
			if (!call(new BlockBreakEvent(b, p))) {
				b.setType(Material.AIR);
			}
		}
		case "place" -> {
			StandinPlayer p = player(w[1]);
			Block b = block(p.getWorld(), w, 2);
			Material type = material(w[5]);
			Material old = b.getType();
			b.setType(type);
			if (call(new BlockPlaceEvent(b, p))) {
				b.setType(old);
			}
		}
		case "sign" -> sign(line);
		case "move" -> {
			StandinPlayer p = player(w[1]);
			boolean moved = p.move(new Location(p.getWorld(), num(w[2]), num(w[3]), num(w[4])));
			out.println("event PlayerMoveEvent cancelled=" + !moved);
		}
		case "tp" -> {
			StandinPlayer p = player(w[1]);
			boolean moved = p.teleport(new Location(p.getWorld(), num(w[2]), num(w[3]), num(w[4])));
			out.println("event PlayerTeleportEvent cancelled=" + !moved);
		}
		case "attack" -> call(new EntityDamageByEntityEvent(player(w[1]), player(w[2]), DamageCause.ENTITY_ATTACK));
		case "explode" -> explode(world(w[1]), w);
		case "form" -> {
			Block b = block(world(w[1]), w, 2);
			BlockFormEvent event = new BlockFormEvent(b, becomes(b, material(w[5])));
			if (!call(event)) {
				b.setType(event.getNewState().getType());
				out.println("block is now " + b.getType());
			}
		}
		case "grow" -> {
			World world = world(w[1]);
			BlockState state = becomes(block(world, w, 5), material(w[8]));
			if (!call(new BlockGrowEvent(block(world, w, 2), state))) {
				state.update();
			}
		}
		case "flow" -> {
			Block from = block(world(w[1]), w, 2);
			Block to = block(world(w[1]), w, 5);
			if (!call(new BlockFromToEvent(from, to))) {
				to.setType(from.getType());
			}
		}
		case "spread" -> {
			Block from = block(world(w[1]), w, 2);
			BlockState state = becomes(block(world(w[1]), w, 5), from.getType());
			if (!call(new BlockSpreadEvent(state.getBlock(), from, state))) {
				state.update();
			}
		}
		case "tree" -> tree(block(world(w[1]), w, 2));
		case "push", "pull" -> piston(block(world(w[1]), w, 2), BlockFace.valueOf(w[5].toUpperCase(Locale.ROOT)), w[0].equals("push"));
		case "prime" -> call(new ExplosionPrimeEvent(new Explosive(block(world(w[1]), w, 2).getLocation().add(0.5, 0.5, 0.5))));
		case "cloud" -> {
			Location at = block(world(w[1]), w, 2).getLocation();
			AreaEffectCloudApplyEvent event = new AreaEffectCloudApplyEvent(new Poison(at), List.copyOf(near(at)));
			call(event);
			out.println("affected " + names(event.getAffectedEntities()));
		}
		case "linger" -> {
			Poison potion = new Poison(block(world(w[1]), w, 2).getLocation());
			call(new LingeringPotionSplashEvent(potion, potion));
		}
		case "splash" -> {
			Location at = block(world(w[1]), w, 2).getLocation();
			Map<LivingEntity, Double> affected = new LinkedHashMap<>();
			near(at).forEach(e -> affected.put(e, 1.0));
			PotionSplashEvent event = new PotionSplashEvent(new Poison(at), affected);
			if (!call(event)) {
				out.println("affected " + names(event.getAffectedEntities()));
			}
		}
		case "interact" -> call(new PlayerInteractEntityEvent(player(w[1]), new StandinBee(spot(player(w[1]), w))));
		case "interactat" -> call(new PlayerInteractAtEntityEvent(player(w[1]), new StandinBee(spot(player(w[1]), w))));
		case "unleash" -> call(new PlayerUnleashEntityEvent(new StandinBee(spot(player(w[1]), w)), player(w[1])));
		case "unhang" -> call(new HangingBreakByEntityEvent(new Frame(spot(player(w[1]), w)), player(w[1])));
		case "lectern" -> {
			StandinPlayer p = player(w[1]);
			if (!(block(p.getWorld(), w, 2).getState() instanceof Lectern lectern)) {
				throw new IllegalArgumentException("no lectern there");
			}
			call(new PlayerTakeLecternBookEvent(p, lectern));
		}
		case "bed" -> call(new PlayerBedEnterEvent(player(w[1]), block(player(w[1]).getWorld(), w, 2)));
		case "empty" -> {
			StandinPlayer p = player(w[1]);
			Block b = block(p.getWorld(), w, 2);
			if (!call(new PlayerBucketEmptyEvent(p, b))) {
				b.getLocation().add(0, 1, 0).getBlock().setType(Material.WATER);
			}
		}
		case "fill" -> {
			StandinPlayer p = player(w[1]);
			Block b = block(p.getWorld(), w, 2);
			if (!call(new PlayerBucketFillEvent(p, b))) {
				b.setType(Material.AIR);
			}
		}
		case "fish" -> call(new PlayerFishEvent(player(w[1])));
		case "weather" -> call(new WeatherChangeEvent(world(w[1])));
		case "redstone" -> {
			BlockRedstoneEvent event = new BlockRedstoneEvent(block(world(w[1]), w, 2), 0, 15);
			server.getPluginManager().callEvent(event);
			out.println("event BlockRedstoneEvent current=" + event.getNewCurrent());
		}
		case "select" -> {
			StandinPlayer p = player(w[1]);
			WorldEditPlugin worldEdit = (WorldEditPlugin) server.getPluginManager().getPlugin("WorldEdit");
			worldEdit.getSession(p).setSelection(p.getWorld(), new Region(
					BlockVector3.at(integer(w[2]), integer(w[3]), integer(w[4])),
					BlockVector3.at(integer(w[5]), integer(w[6]), integer(w[7]))));
		}
		case "money" -> {
			server.getEconomy().setBalance(server.getOfflinePlayer(w[1]).getUniqueId(), num(w[2]));
			printBalance(w[1]);
		}
		case "balance" -> printBalance(w[1]);
		case "tick" -> {
			// At a server's pace, 20 ticks a second, so work off the main thread keeps up.
			for (int i = integer(w[1]); i > 0; i--) {
				server.tick(1);
				pause(50);
			}
		}
		default -> throw new IllegalArgumentException("usage: " + usage);
		}
	}

	/** sign &lt;player&gt; &lt;x&gt; &lt;y&gt; &lt;z&gt; &lt;l1&gt;|&lt;l2&gt;|&lt;l3&gt;|&lt;l4&gt; (the text may hold spaces). */
	private void sign(String line) {
		String[] head = line.strip().split("\\s+", 6);
		if (head.length < 5) {
			throw new IllegalArgumentException("usage: " + USAGE.get("sign"));
		}
		StandinPlayer p = player(head[1]);
		Block b = block(p.getWorld(), head, 2);
		String[] typed = head.length == 6 ? head[5].split("\\|", -1) : new String[0];
		if (typed.length > 4) {
			throw new IllegalArgumentException("a sign has 4 lines");
		}
		String[] lines = {"", "", "", ""};
		System.arraycopy(typed, 0, lines, 0, typed.length);
		if (!(b.getState() instanceof Sign)) {
			b.setType(Material.OAK_SIGN);
		}
		SignChangeEvent event = new SignChangeEvent(b, p, lines);
		if (!call(event) && b.getState() instanceof Sign sign) {
			for (int i = 0; i < 4; i++) {
				sign.setLine(i, event.getLine(i));
			}
			sign.update();
		}
		if (b.getState() instanceof Sign sign) {
			List<String> shown = new ArrayList<>();
			for (int i = 0; i < 4; i++) {
				shown.add(ChatColor.stripColor(sign.getLine(i)));
			}
			out.println("sign " + String.join("|", shown));
		} else {
			out.println("no sign, the block is " + b.getType());
		}
	}

	/**
	 * Collects the non-air blocks of the 3×3×3 cube around the centre, where the game's explosions
	 * reach by their power and each block's blast resistance.
	 */
	private void explode(World world, String[] w) {
		Block center = block(world, w, 2);
		Location at = center.getLocation();
		List<Block> blocks = new ArrayList<>();
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				for (int dz = -1; dz <= 1; dz++) {
					Block b = world.getBlockAt(at.getBlockX() + dx, at.getBlockY() + dy, at.getBlockZ() + dz);
					if (b.getType() != Material.AIR) {
						blocks.add(b);
					}
				}
			}
		}
		EntityExplodeEvent event = new EntityExplodeEvent(new Explosive(at.add(0.5, 0.5, 0.5)), blocks);
		int count = 0;
		if (!call(event)) {
			for (Block b : event.blockList()) {
				if (b.getType() != Material.AIR) {
					b.setType(Material.AIR);
					count++;
				}
			}
		}
		out.println(count + " blocks blown up");
	}

	/** A sapling grows a tree: a trunk four blocks high under a five by five layer of leaves. */
	private void tree(Block sapling) {
		Location at = sapling.getLocation();
		List<BlockState> blocks = new ArrayList<>();
		for (int dy = 0; dy < 4; dy++) {
			blocks.add(becomes(at.clone().add(0, dy, 0).getBlock(), Material.OAK_LOG));
		}
		for (int dx = -2; dx <= 2; dx++) {
			for (int dz = -2; dz <= 2; dz++) {
				blocks.add(becomes(at.clone().add(dx, 4, dz).getBlock(), Material.OAK_LEAVES));
			}
		}
		StructureGrowEvent event = new StructureGrowEvent(at, blocks);
		if (!call(event)) {
			event.getBlocks().forEach(BlockState::update);
			out.println(event.getBlocks().size() + " of " + blocks.size() + " blocks grown");
		}
	}

	/**
	 * A piston facing the side pushes the blocks in front of it (up to 12), or, sticky, pulls back
	 * the block beyond its head.
	 */
	private void piston(Block piston, BlockFace face, boolean push) {
		Location at = piston.getLocation();
		List<Block> moved = new ArrayList<>();
		// Stops at the first air block or after 12 blocks, so a longer row still moves its first
		// 12, where the game's piston would not extend at all. Retracting takes only the block two
		// steps out, as a sticky piston pulls.
		for (int i = push ? 1 : 2; moved.size() < (push ? 12 : 1); i++) {
			Block b = at.clone().add(face.getModX() * i, face.getModY() * i, face.getModZ() * i).getBlock();
			if (b.getType() == Material.AIR) {
				break;
			}
			moved.add(b);
		}
		Event event = push ? new BlockPistonExtendEvent(piston, moved, face) : new BlockPistonRetractEvent(piston, moved, true);
		if (!call(event)) {
			int step = push ? 1 : -1;
			for (int i = push ? moved.size() - 1 : 0; i >= 0 && i < moved.size(); i -= step) {
				Block b = moved.get(i);
				b.getLocation().add(face.getModX() * step, face.getModY() * step, face.getModZ() * step).getBlock().setType(b.getType());
				b.setType(Material.AIR);
			}
			out.println(moved.size() + " blocks moved");
		}
	}

	/** The block's state, set to become the kind. */
	private static BlockState becomes(Block b, Material type) {
		BlockState state = b.getState();
		state.setType(type);
		return state;
	}

	/** The middle of the block of the player's world that the line names. */
	private static Location spot(StandinPlayer p, String[] w) {
		return new Location(p.getWorld(), integer(w[2]) + 0.5, integer(w[3]), integer(w[4]) + 0.5);
	}

	/** A bee at the location and the online players up to 4 blocks from it on each axis. */
	private List<LivingEntity> near(Location at) {
		List<LivingEntity> near = new ArrayList<>();
		near.add(new StandinBee(at.clone().add(0.5, 0, 0.5)));
		for (StandinPlayer p : server.getOnlinePlayers()) {
			Location l = p.getLocation();
			if (l.getWorld() == at.getWorld() && Math.abs(l.getX() - at.getX()) <= 4 && Math.abs(l.getY() - at.getY()) <= 4
					&& Math.abs(l.getZ() - at.getZ()) <= 4) {
				near.add(p);
			}
		}
		return near;
	}

	private static List<String> names(Collection<LivingEntity> entities) {
		return entities.stream().map(e -> e instanceof Player p ? p.getName() : "bee").toList();
	}

	/** Calls the event and prints whether it was cancelled; true when cancelled. */
	private boolean call(Event event) {
		server.getPluginManager().callEvent(event);
		boolean cancelled = event instanceof Cancellable c && c.isCancelled();
		out.println("event " + event.getClass().getSimpleName() + " cancelled=" + cancelled);
		return cancelled;
	}

	private void printBalance(String name) {
		StandinEconomy economy = server.getEconomy();
		out.println("balance of " + name + ": " + economy.format(economy.getBalance(server.getOfflinePlayer(name).getUniqueId())));
	}

	private StandinPlayer player(String name) {
		StandinPlayer p = server.getPlayer(name);
		if (p == null) {
			throw new IllegalArgumentException("no player " + name + " online (join " + name + " first)");
		}
		return p;
	}

	private World world(String name) {
		World world = server.getWorld(name);
		if (world == null) {
			throw new IllegalArgumentException("no world " + name);
		}
		return world;
	}

	private static Block block(World world, String[] w, int from) {
		return world.getBlockAt(integer(w[from]), integer(w[from + 1]), integer(w[from + 2]));
	}

	private static Material material(String name) {
		try {
			return Material.valueOf(name.toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("no material " + name);
		}
	}

	private static int integer(String text) {
		return Integer.parseInt(text);
	}

	private static double num(String text) {
		return Double.parseDouble(text);
	}
}
