/*
 * Drives the plug-in's event listeners by building Bukkit events by hand, firing them through the
 * shared test server, and asserting whether a listener cancelled or changed them and what it told
 * the player. The helpers follow the order in which the server itself places blocks and writes
 * signs, so listeners see the world as they would in play. Tests that edit config.yml put the old
 * values back in a finally block, because the plug-in's config is shared by every test in the JVM.
 */
package de.ixririx.plots;

import static de.ixririx.plots.TestServer.SERVER;
import static de.ixririx.plots.TestServer.config;
import static de.ixririx.plots.TestServer.player;
import static de.ixririx.plots.TestServer.plot;
import static de.ixririx.plots.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Lectern;
import org.bukkit.block.Sign;
import org.bukkit.entity.Bee;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFormEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityExplodeEvent;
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
import org.junit.jupiter.api.Test;

import de.ixririx.plots.Plot.PropertyType;
import standin.Console.Explosive;
import standin.StandinBee;
import standin.StandinPlayer;

/**
 * Each test uses its own x range and player names, because plots and players stay on the shared
 * server from one test to the next.
 */
class ListenerTest {

	private static World world() {
		return SERVER.getWorld("world");
	}

	private static Block block(int x, int y, int z) {
		return world().getBlockAt(x, y, z);
	}

	/** Fires the event; true when a listener cancelled it. */
	private static boolean call(Event event) {
		SERVER.getPluginManager().callEvent(event);
		// Events that aren't Cancellable always yield false here, so for those, such as
		// BlockRedstoneEvent, the tests read the changed fields instead.
		return event instanceof Cancellable c && c.isCancelled();
	}

	private static boolean breaks(StandinPlayer p, int x, int y, int z) {
		return !call(new BlockBreakEvent(block(x, y, z), p));
	}

	/** Places as the server does: the block is set, then the event may undo it. */
	private static boolean places(StandinPlayer p, int x, int y, int z, Material type) {
		Block b = block(x, y, z);
		Material old = b.getType();
		// The block must already hold the new type when the event fires, because listeners inspect
		// the placed block.
		b.setType(type);
		boolean cancelled = call(new BlockPlaceEvent(b, p));
		// The old type is put back whether or not the event was cancelled, so the world is
		// unchanged and a test can place at the same spot again; only the verdict is returned.
		b.setType(old);
		return !cancelled;
	}

	private static boolean clicks(StandinPlayer p, int x, int y, int z) {
		return !call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, block(x, y, z), BlockFace.UP));
	}

	/** Writes a sign as the server does: the lines are kept unless the event is cancelled. */
	private static boolean writeSign(StandinPlayer p, Block b, String... lines) {
		// A SignChangeEvent needs a sign block, and the cast to Sign below would fail without one.
		if (!(b.getState() instanceof Sign)) {
			b.setType(Material.OAK_SIGN);
		}
		SignChangeEvent event = new SignChangeEvent(b, p, lines);
		if (call(event)) {
			return false;
		}
		// The lines are read back from the event because listeners may rewrite them, and update()
		// stores them in the world.
		Sign sign = (Sign) b.getState();
		for (int i = 0; i < 4; i++) {
			sign.setLine(i, event.getLine(i));
		}
		sign.update();
		return true;
	}

	private static String line(Block b, int i) {
		// Colours are stripped so assertions compare only the text the plug-in wrote.
		return ChatColor.stripColor(((Sign) b.getState()).getLine(i));
	}

	private static void assertSaid(StandinPlayer p, String text) {
		List<String> messages = p.getMessages().stream().map(ChatColor::stripColor).toList();
		// Matching is by substring, so a test can name just part of a message.
		assertTrue(messages.stream().anyMatch(m -> m.contains(text)), () -> "expected '" + text + "' in " + messages);
		// Clearing means each assertion sees only messages sent after the previous one.
		p.getMessages().clear();
	}

	private static Plot owned(String name, int x0, StandinPlayer owner) {
		Plot plot = plot(name, "basic", x0, 0);
		// plot() has already saved the plot without an owner, so it is saved again to keep the
		// owner.
		plot.setOwner(owner);
		Filer.savePlot(plot);
		return plot;
	}

	@Test
	void plotSignBindsToThePlotAndIsRedrawnNextTick() {
		// The plot spans x 4000..4010 and z 0..10, with its sign at (4000, 65, -1); writing [Plot]
		// and its name at (4003, 65, -1) moves the sign binding there.
		Plot plot = plot("lsign1", "basic", 4000, 0);
		Block b = block(4003, 65, -1);
		StandinPlayer p = player("lsigner", "plots.create");
		assertTrue(writeSign(p, b, "[Plot]", "lsign1", "", ""));
		assertEquals(b.getLocation(), plot.getSignLocation().get());
		// The sign text is redrawn only on the next tick, so the lines are checked after it.
		SERVER.tick(1);
		assertEquals("[Plot]", line(b, 0));
		assertEquals("lsign1", line(b, 1));
		assertEquals("Free", line(b, 3));
		StandinPlayer keeper = player("lsignkeeper", "plots.world");
		// plots.world alone doesn't let a player break a plot sign; adding plots.remove does, and
		// that unbinds the sign.
		assertFalse(breaks(keeper, 4003, 65, -1));
		assertSaid(keeper, "not allowed");
		keeper.addPermission("plots.remove");
		assertTrue(breaks(keeper, 4003, 65, -1));
		assertSaid(keeper, "The sign of the plot lsign1 was removed.");
		assertTrue(plot.getSignLocation().isEmpty());
		StandinPlayer stranger = player("lsignless");
		// Without plots.create the new sign is refused.
		assertFalse(writeSign(stranger, block(4005, 65, -1), "[Plot]", "lsign1", "", ""));
		assertSaid(stranger, "not allowed");
		// writeSign leaves the sign block in place when the event is cancelled, so AIR here means
		// the listener removed it.
		assertEquals(Material.AIR, block(4005, 65, -1).getType());
	}

	@Test
	void clickingThePlotSignClaimsUpToTheTypeLimit() {
		Plot plot = plot("lclaim1", "basic", 4100, 0);
		Plot second = plot("lclaim2", "basic", 4120, 0);
		// updateSign draws each sign at (x0, 65, -1), the blocks the clicks below target.
		plot.updateSign();
		second.updateSign();
		StandinPlayer p = player("lclaimer", "plots.get");
		// plots.get alone is refused with the type message; plots.basic is needed as well.
		clicks(p, 4100, 65, -1);
		assertSaid(p, "not allowed to claim plots of the type BASIC");
		assertFalse(plot.isOwned());
		p.addPermission("plots.basic");
		clicks(p, 4100, 65, -1);
		// The claim shows both on the plot that Filer.getPlotGlobal returns and on the sign's
		// fourth line, which now holds the owner's name.
		assertEquals(p.getUniqueId(), Filer.getPlotGlobal("lclaim1").get().getOwnerUID().get());
		assertEquals("lclaimer", line(block(4100, 65, -1), 3));
		clicks(p, 4120, 65, -1);
		// One basic plot already reaches this player's limit for the type, so the second claim is
		// refused.
		assertSaid(p, "maximum number of plots");
		assertFalse(second.isOwned());
	}

	@Test
	void onlyOwnerAndMembersBuildUnlessEveryoneMay() {
		StandinPlayer owner = player("lbuildowner", "plots.get");
		Plot plot = owned("lbuild1", 4200, owner);
		StandinPlayer member = player("lbuildmember");
		plot.addMember(member);
		Filer.savePlot(plot);
		StandinPlayer stranger = player("lbuildstranger");
		// (4202, 64, 2) lies inside the plot's x 4200..4210, z 0..10.
		assertFalse(breaks(stranger, 4202, 64, 2));
		assertSaid(stranger, "not allowed");
		assertFalse(places(stranger, 4202, 65, 2, Material.STONE));
		assertTrue(breaks(owner, 4202, 64, 2));
		assertTrue(places(member, 4202, 65, 2, Material.STONE));
		// The property command is run from inside the plot it changes.
		owner.setLocation(new Location(world(), 4205, 65, 5));
		run(owner, "plot property everyone_build true");
		assertTrue(places(stranger, 4202, 65, 2, Material.STONE));
		assertTrue(breaks(stranger, 4202, 64, 2));
	}

	@Test
	void strangersOpenContainersAndDoorsOnlyAsThePropertiesAllow() {
		StandinPlayer owner = player("lopenowner", "plots.get");
		Plot plot = owned("lopen1", 4300, owner);
		StandinPlayer member = player("lopenmember");
		plot.addMember(member);
		Filer.savePlot(plot);
		block(4303, 65, 3).setType(Material.CHEST);
		block(4305, 65, 3).setType(Material.OAK_DOOR);
		StandinPlayer stranger = player("lopenstranger");
		// By default a stranger is refused the chest but may open the door, and a member may open
		// the chest.
		assertFalse(clicks(stranger, 4303, 65, 3));
		assertSaid(stranger, "not allowed");
		assertTrue(clicks(member, 4303, 65, 3));
		assertTrue(clicks(stranger, 4305, 65, 3));
		owner.setLocation(new Location(world(), 4305, 65, 5));
		// The two properties flip those defaults: containers are open to strangers and other
		// interaction is closed, while the owner is unaffected.
		run(owner, "plot property container_interaction true");
		run(owner, "plot property interaction false");
		assertTrue(clicks(stranger, 4303, 65, 3));
		assertFalse(clicks(stranger, 4305, 65, 3));
		assertTrue(clicks(owner, 4305, 65, 3));
		StandinPlayer interacting = player("lopeninteract", "plots.interact");
		// z -20 is outside the z 0..10 range that every plot in these tests uses; there even a
		// player with plots.interact may use the door but not the chest.
		block(4303, 65, -20).setType(Material.CHEST);
		block(4305, 65, -20).setType(Material.OAK_DOOR);
		assertFalse(clicks(interacting, 4303, 65, -20));
		assertTrue(clicks(interacting, 4305, 65, -20));
	}

	@Test
	void pvpExplosionsWeatherRedstoneAndSnowFollowTheConfig() {
		StandinPlayer a = player("lrulesa");
		StandinPlayer b = player("lrulesb");
		// Under the default config, PvP is cancelled, a SOFT_CANCEL explosion goes ahead with its
		// block list emptied, weather changes pass and redstone keeps its new current.
		assertTrue(call(new EntityDamageByEntityEvent(a, b, DamageCause.ENTITY_ATTACK)));
		Block ground = block(4400, 64, 0);
		EntityExplodeEvent soft = new EntityExplodeEvent(new Explosive(ground.getLocation()), List.of(ground));
		assertFalse(call(soft));
		assertTrue(soft.blockList().isEmpty());
		assertFalse(call(new WeatherChangeEvent(world())));
		BlockRedstoneEvent powered = new BlockRedstoneEvent(ground, 0, 15);
		call(powered);
		assertEquals(15, powered.getNewCurrent());
		try {
			// Each setting is switched to its other mode; BlockRedstoneEvent can't be cancelled,
			// so disabled redstone shows as a new current of 0.
			config("pvp-in-plot-worlds.enabled", true);
			config("explosion-mode.value", "HARD_CANCEL");
			config("weather-in-plot-worlds.disabled", true);
			config("redstone-in-plot-worlds.enabled", false);
			// With snow-block-chance at 1, the forming snow layer becomes a snow block in the
			// event's new state.
			config("snow-block-chance.value", 1);
			assertFalse(call(new EntityDamageByEntityEvent(a, b, DamageCause.ENTITY_ATTACK)));
			assertTrue(call(new EntityExplodeEvent(new Explosive(ground.getLocation()), List.of(ground))));
			assertTrue(call(new WeatherChangeEvent(world())));
			BlockRedstoneEvent unpowered = new BlockRedstoneEvent(ground, 0, 15);
			call(unpowered);
			assertEquals(0, unpowered.getNewCurrent());
			BlockState snow = block(4400, 65, 0).getState();
			snow.setType(Material.SNOW);
			BlockFormEvent form = new BlockFormEvent(block(4400, 65, 0), snow);
			assertFalse(call(form));
			assertEquals(Material.SNOW_BLOCK, form.getNewState().getType());
		} finally {
			// These are the values the other tests expect, since the config is shared.
			config("pvp-in-plot-worlds.enabled", false);
			config("explosion-mode.value", "SOFT_CANCEL");
			config("weather-in-plot-worlds.disabled", false);
			config("redstone-in-plot-worlds.enabled", true);
			config("snow-block-chance.value", 15);
		}
	}

	@Test
	void whitelistProtectsOnlyTheListedPlotWorlds() {
		StandinPlayer p = player("lworlds");
		World nether = SERVER.getWorld("world_nether");
		try {
			// world is a plot world but only world_nether is protected, so a break at (4500, 64,
			// 0), outside any plot, passes in world and is refused in the nether.
			config("worlds.list", List.of("world", "world_nether"));
			config("protection-mode.protected-worlds", List.of("world_nether"));
			config("protection-mode.value", "WHITELIST_PROTECTED");
			assertTrue(breaks(p, 4500, 64, 0));
			// breaks() only reaches world, so the nether event is fired directly.
			assertTrue(call(new BlockBreakEvent(nether.getBlockAt(4500, 64, 0), p)));
			assertSaid(p, "not allowed");
		} finally {
			config("protection-mode.value", "ALL_WORLDS");
			config("protection-mode.protected-worlds", List.of());
			config("worlds.list", List.of("world"));
		}
	}

	@Test
	void enteringALockedPlotIsStopped() {
		StandinPlayer owner = player("lenterowner", "plots.get");
		Plot plot = owned("lenter1", 4600, owner);
		StandinPlayer member = player("lentermember");
		plot.addMember(member);
		Filer.savePlot(plot);
		owner.setLocation(new Location(world(), 4605, 65, 5));
		// With enter_and_teleport false, strangers are kept out while members still enter.
		run(owner, "plot property enter_and_teleport false");
		Location inside = new Location(world(), 4603, 65, 3);
		StandinPlayer stranger = player("lenterstranger");
		// x 4598 is west of the plot's x 4600..4610, so the move to (4603, 65, 3) crosses into it.
		stranger.setLocation(new Location(world(), 4598, 65, 3));
		assertFalse(stranger.move(inside));
		assertSaid(stranger, "lenterowner does not allow entering this plot.");
		assertFalse(stranger.teleport(inside));
		// assertSaid cleared the move message, so exactly one message means the refused teleport
		// sent one.
		assertEquals(1, stranger.getMessages().size());
		assertEquals(4598, stranger.getLocation().getBlockX());
		member.setLocation(new Location(world(), 4598, 65, 3));
		assertTrue(member.move(inside));
	}

	@Test
	void strangersLeaveTheBedsEntitiesLecternsAndFishOfAPlotAlone() {
		StandinPlayer owner = player("lentowner", "plots.get");
		Plot plot = owned("lent1", 4700, owner);
		StandinPlayer stranger = player("lentstranger");
		// The bee, the bed and the lectern all stand inside the plot's x 4700..4710, z 0..10.
		Bee bee = new StandinBee(new Location(world(), 4703.5, 65, 3.5));
		Block bed = block(4703, 65, 5);
		bed.setType(Material.RED_BED);
		block(4705, 65, 5).setType(Material.LECTERN);
		Lectern lectern = (Lectern) block(4705, 65, 5).getState();
		// Every one of the stranger's bed, entity, unleash, attack and lectern events is
		// cancelled, while the owner may interact with the bee.
		assertTrue(call(new PlayerBedEnterEvent(stranger, bed)));
		assertSaid(stranger, "not allowed");
		assertTrue(call(new PlayerInteractEntityEvent(stranger, bee)));
		assertTrue(call(new PlayerInteractAtEntityEvent(stranger, bee)));
		assertTrue(call(new PlayerUnleashEntityEvent(bee, stranger)));
		assertTrue(call(new EntityDamageByEntityEvent(stranger, bee, DamageCause.ENTITY_ATTACK)));
		assertTrue(call(new PlayerTakeLecternBookEvent(stranger, lectern)));
		assertFalse(call(new PlayerInteractEntityEvent(owner, bee)));
		owner.setLocation(new Location(world(), 4705, 65, 5));
		// bed_interaction true opens only the bed to strangers.
		run(owner, "plot property bed_interaction true");
		assertFalse(call(new PlayerBedEnterEvent(stranger, bed)));
		// ADMIN_OVERRIDE is set on this Plot object without saving; fishing inside the plot is
		// still refused to the stranger and allowed to the owner.
		plot.getProperty(PropertyType.ADMIN_OVERRIDE).get().setAllowed();
		// The fish event is built from the player alone, so the stranger is moved into the plot
		// first.
		stranger.setLocation(new Location(world(), 4703, 65, 3));
		assertTrue(call(new PlayerFishEvent(stranger)));
		assertFalse(call(new PlayerFishEvent(owner)));
	}

	@Test
	void fluidsPistonsAndGrowthStopAtAPlotBorder() {
		StandinPlayer owner = player("lborderowner", "plots.get");
		owned("lborder1", 4800, owner);
		StandinPlayer stranger = player("lborderstranger");
		// Buckets inside the plot at x 4800..4810 are refused to a stranger and allowed to the
		// owner.
		assertTrue(call(new PlayerBucketEmptyEvent(stranger, block(4803, 64, 3))));
		assertTrue(call(new PlayerBucketFillEvent(stranger, block(4803, 64, 3))));
		assertFalse(call(new PlayerBucketEmptyEvent(owner, block(4803, 64, 3))));
		// The expected results treat x 4800 and 4810 as across the border: flow from 4800 into
		// 4801 is stopped, while flow from 4803 to 4804 is not.
		assertTrue(call(new BlockFromToEvent(block(4800, 64, 3), block(4801, 64, 3))));
		assertFalse(call(new BlockFromToEvent(block(4803, 64, 3), block(4804, 64, 3))));
		// A piston at 4807 pushing 4808 and 4809 east would move 4809 into 4810 and is cancelled;
		// pushing 4804 to 4805 passes.
		assertTrue(call(new BlockPistonExtendEvent(block(4807, 65, 3), List.of(block(4808, 65, 3), block(4809, 65, 3)), BlockFace.EAST)));
		assertFalse(call(new BlockPistonExtendEvent(block(4803, 65, 3), List.of(block(4804, 65, 3)), BlockFace.EAST)));
		// A sticky piston at 4799 pulling 4801 reaches across the border, as does grass spreading
		// from 4800 into 4801.
		assertTrue(call(new BlockPistonRetractEvent(block(4799, 65, 3), List.of(block(4801, 65, 3)), true)));
		BlockState grass = block(4801, 64, 3).getState();
		grass.setType(Material.GRASS_BLOCK);
		assertTrue(call(new BlockSpreadEvent(block(4801, 64, 3), block(4800, 64, 3), grass)));
		// The tree growth isn't cancelled; its state at 4810 is dropped and only the one at 4809
		// is kept.
		StructureGrowEvent tree = new StructureGrowEvent(new Location(world(), 4808, 65, 3), List.of(block(4809, 66, 3).getState(), block(4810, 66, 3).getState()));
		assertFalse(call(tree));
		assertEquals(List.of(block(4809, 66, 3).getLocation()), tree.getBlocks().stream().map(BlockState::getLocation).toList());
		owner.setLocation(new Location(world(), 4805, 65, 5));
		// With grow_trees false, growth wholly inside the plot is cancelled.
		run(owner, "plot property grow_trees false");
		assertTrue(call(new StructureGrowEvent(new Location(world(), 4808, 65, 3), List.of(block(4808, 66, 3).getState()))));
	}
}
