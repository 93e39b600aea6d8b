/*
 * Drives the plot plugin's commands end to end on a shared test server. Tests build plots with
 * plot(...) and players with chosen permissions with player(...), send command lines through
 * run(...), and check either the reply lines or the plot state read back through Filer. Settings
 * are switched with config(...) and set back afterwards, mostly in finally blocks, because the
 * server, its config and the stored plots persist between tests. Each test places its plots at its
 * own x offset so that names and areas from different tests never collide.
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

import java.io.File;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

class CommandsTest {

	/**
	 * Passes when any reply line contains the text as a substring, so checks can use short
	 * fragments of a message. The failure message lists every line received and is built only if
	 * the check fails.
	 */
	private static void assertSaid(List<String> messages, String text) {
		assertTrue(messages.stream().anyMatch(m -> m.contains(text)), () -> "expected '" + text + "' in " + messages);
	}

	/**
	 * Returns a point two blocks in from the plot's start corner at y 65. For example, a plot
	 * started at 1800, 0 gives 1802, 65, 2. Commands that act on "the plot here" need the player
	 * standing there.
	 */
	private static Location inside(Plot plot) {
		return new Location(plot.getWorld(), plot.getStartX() + 2, 65, plot.getStartZ() + 2);
	}

	@Test
	void enableWritesConfigAndLanguageFilesAndReadsProtectionMode() {
		assertTrue(TestServer.PLOTS.isEnabled());
		assertTrue(new File("plugins/Plots/config.yml").isFile());
		assertTrue(new File(Filer.LANG_PATH, "english.txt").isFile());
		assertTrue(new File(Filer.LANG_PATH, "german.txt").isFile());
		// ALL_WORLDS is the expected default. The next line shows that a changed config value is
		// read back without any reload.
		assertEquals(ProtectionMode.ALL_WORLDS, Plots.config.getPlotWorldsProtectMode());
		config("protection-mode.value", "NO_PROTECTION");
		assertEquals(ProtectionMode.NO_PROTECTION, Plots.config.getPlotWorldsProtectMode());
		config("protection-mode.value", "ALL_WORLDS");
		// The console log is emptied first so that the check below can only match the warning
		// caused by the invalid plotmode.
		SERVER.getConsole().getMessages().clear();
		config("plotmode.value", "NONSENSE");
		assertSaid(SERVER.getConsole().getMessages(), "'NONSENSE' is no valid plotmode value!");
		config("plotmode.value", "WHOLE_SERVER");
		config("language.value", "German");
		// The finally block switches back to English and reloads even if the German check fails,
		// because later tests match English messages.
		try {
			Translate.reload();
			assertEquals("Dazu hast du keine Berechtigung.", Translate.translate("plots.no_permission"));
		} finally {
			config("language.value", "english");
			Translate.reload();
		}
	}

	@Test
	void versionHelpAndSupport() {
		StandinPlayer p = player("vera");
		assertSaid(run(p, "plot version"), "Current version: 1.0.0");
		assertSaid(run(p, "gs help"), "/gs create <name> <plot-type>");
		assertSaid(run(p, "plot support"), "Support:");
		// The console is refused with a reply containing "only", while a player gets the support
		// text.
		assertSaid(run(SERVER.getConsole(), "plot support"), "only");
		assertSaid(run(p, "plot nothing"), "/plot help");
		// A bare "plot" with no subcommand replies with exactly this one prefixed line.
		assertEquals(List.of("[Plots] /plot help"), run(p, "plot"));
	}

	@Test
	void tabCompletesSubCommandNames() {
		StandinPlayer p = player("tom");
		// Only subcommands starting with "re" are offered, in this order.
		assertEquals(List.of("remove", "removemember", "rename", "reset"), SERVER.tabComplete(p, "plot re"));
		assertTrue(SERVER.tabComplete(p, "gs ").contains("makesnapshot"));
	}

	@Test
	void removeDeletesAFreePlotAndAsksForAnOwnedOne() {
		StandinPlayer admin = player("rita", "plots.remove", "plots.admin");
		plot("rm1", "basic", 1000, 0);
		assertSaid(run(player("rolf"), "plot remove rm1"), "permission");
		assertSaid(run(admin, "plot remove nosuch"), "no plot with this name");
		// Giving the plot an owner makes remove ask for confirmation: without the trailing "yes"
		// the reply names the confirm command and the plot is kept.
		Plot owned = plot("rm2", "basic", 1020, 0);
		owned.setOwner(player("rolf"));
		Filer.savePlot(owned);
		assertSaid(run(admin, "plot remove rm2"), "/plot remove rm2 yes");
		assertTrue(Filer.getPlotGlobal("rm2").isPresent());
		// A free plot is removed at once, with no confirmation step.
		run(admin, "plot remove rm1");
		assertTrue(Filer.getPlotGlobal("rm1").isEmpty());
	}

	@Test
	void getClaimsAFreePlotUpToTheTypeLimit() {
		plot("get1", "vip", 1100, 0);
		plot("get2", "vip", 1120, 0);
		StandinPlayer p = player("gina", "plots.get");
		// Without the plots.vip permission the player is refused before any plot is chosen.
		assertSaid(run(p, "plot get v"), "not allowed");
		p.addPermission("plots.vip");
		PlotType vip = PlotType.getPlotTypeByName("vip").get();
		// With snapshots on, a free plot that has a sign and is flagged as resetting must be
		// skipped. Get therefore has to hand out the other vip plot, and busy stays unowned.
		config("plot-snapshots.enabled", true);
		Plot busy = Filer.getPlotsGlobal(vip).filter(t -> !t.isOwned() && t.getSignLocation().isPresent()).findFirst().get();
		busy.setReset(true);
		try {
			assertSaid(run(p, "plot get v"), "You got a plot!");
			assertFalse(busy.isOwned());
		} finally {
			busy.setReset(false);
			config("plot-snapshots.enabled", false);
		}
		// One vip plot is owned. A second get is refused with "already", and the count stays at 1,
		// so the type limit holds.
		assertEquals(1, Filer.getPlotsForPlayerGlobal(p, vip).count());
		assertSaid(run(p, "plot get v"), "already");
		assertEquals(1, Filer.getPlotsForPlayerGlobal(p, vip).count());
	}

	@Test
	void getCountsThePlotsOfTheNamedWorld() {
		World nether = SERVER.getWorld("world_nether");
		PlotType vip = PlotType.getPlotTypeByName("vip").get();
		StandinPlayer p = player("gwen", "plots.get", "plots.vip");
		// A nether plot owned by the player. In PER_WORLD mode with the nether listed, the get
		// below must count this plot against the limit for world_nether.
		Plot mine = new Plot("getn1", nether, vip, 1140, 1150, 0, 10, new Location(nether, 1140, 65, -1));
		mine.setOwner(p);
		try {
			config("worlds.list", List.of("world", "world_nether"));
			config("plotmode.value", "PER_WORLD");
			Filer.savePlot(mine);
			Filer.savePlot(new Plot("getn2", nether, vip, 1160, 1170, 0, 10, new Location(nether, 1160, 65, -1)));
			// The refusal leaves the free getn2 unclaimed.
			assertSaid(run(p, "plot get v world_nether"), "already");
			assertFalse(Filer.getPlotGlobal("getn2").get().isOwned());
		} finally {
			// The cleanup removes both nether plots and resets the world list and the plot mode,
			// so later tests see the whole-server defaults.
			Filer.removePlot(mine);
			Filer.getPlotGlobal("getn2").ifPresent(Filer::removePlot);
			config("plotmode.value", "WHOLE_SERVER");
			config("worlds.list", List.of("world"));
		}
	}

	@Test
	void homeWarpAndTpTeleportToTheSign() {
		Plot plot = plot("home1", "strand", 1200, 0);
		StandinPlayer owner = player("hanna", "plots.get");
		plot.setOwner(owner);
		Filer.savePlot(plot);
		assertSaid(run(owner, "plot home s"), "home1");
		// The teleport ends on the sign at x 1200, z -1, with x centred to 1200.5.
		assertEquals(1200.5, owner.getLocation().getX());
		assertEquals(-1, owner.getLocation().getBlockZ());
		StandinPlayer visitor = player("walt", "plots.get");
		// A player who owns no plot of that type gets "don't own" from home. Warp and tp reach the
		// same sign through the owner's name or the plot's name.
		assertSaid(run(visitor, "plot home s"), "don't own");
		assertSaid(run(visitor, "plot warp hanna s"), "home1");
		assertEquals(1200.5, visitor.getLocation().getX());
		assertSaid(run(visitor, "plot warp walt s"), "walt has no plot");
		StandinPlayer tp = player("tara", "plots.get");
		assertSaid(run(tp, "plot tp home1"), "home1");
		assertEquals(1200.5, tp.getLocation().getX());
		assertSaid(run(tp, "plot tp nosuch"), "no plot with this name");
	}

	@Test
	void infoAndListShowThePlot() {
		Plot plot = plot("info1", "basic", 1300, 0);
		StandinPlayer owner = player("ivan", "plots.info", "plots.get");
		plot.setOwner(owner);
		Filer.savePlot(plot);
		List<String> info = run(owner, "plot info info1");
		assertSaid(info, "info1");
		assertSaid(info, "Owner: ivan");
		assertSaid(run(player("ines"), "plot info info1"), "permission");
		assertSaid(run(owner, "plot list"), "info1");
		assertSaid(run(player("ines", "plots.get"), "plot list"), "don't own any plot");
		// This plot is saved with a null sign location, and info then answers with only the
		// no-sign line.
		Filer.savePlot(new Plot("info2", plot.getWorld(), PlotType.getPlotTypeByName("basic").get(), 1320, 1330, 0, 10, null));
		assertEquals(List.of("[Plots] This plot has no sign."), run(owner, "plot info info2"));
	}

	@Test
	void addAndRemoveMembersOnlyByTheOwner() {
		Plot plot = plot("mem1", "basic", 1400, 0);
		StandinPlayer owner = player("mona", "plots.get");
		StandinPlayer friend = player("fred");
		plot.setOwner(owner);
		Filer.savePlot(plot);
		// Anyone other than the owner is refused, even with plots.get.
		assertSaid(run(player("max", "plots.get"), "plot addmember fred mem1"), "don't own this plot");
		run(owner, "plot addmember fred mem1");
		assertTrue(Filer.getPlotGlobal("mem1").get().isMember(friend));
		// Adding an existing member again is refused and reports "already".
		assertSaid(run(owner, "plot addmember fred mem1"), "already");
		run(owner, "plot removemember fred mem1");
		assertFalse(Filer.getPlotGlobal("mem1").get().isMember(friend));
	}

	@Test
	void setOwnerFollowsConfigAndTypeLimit() {
		StandinPlayer admin = player("sam", "plots.setowner");
		plot("own1", "basic", 1500, 0);
		plot("own2", "basic", 1520, 0);
		StandinPlayer target = player("sue");
		// Set-owner is disabled by default, so the command is refused until the setting is
		// switched on.
		assertSaid(run(admin, "plot setowner own1 sue"), "disabled");
		config("set-owner.enabled", true);
		try {
			run(admin, "plot setowner own1 sue");
			assertEquals(target.getUniqueId(), Filer.getPlotGlobal("own1").get().getOwnerUID().get());
			// The per-type ownership limit also applies to setowner: sue already owns own1, so
			// own2 stays free.
			assertSaid(run(admin, "plot setowner own2 sue"), "sue already owns a plot of this type.");
			assertFalse(Filer.getPlotGlobal("own2").get().isOwned());
		} finally {
			config("set-owner.enabled", false);
		}
	}

	@Test
	void renameKeepsNamesUnique() {
		plot("ren1", "basic", 1600, 0);
		plot("ren2", "basic", 1620, 0);
		StandinPlayer p = player("rob", "plots.create");
		// Renaming onto an existing name is refused, so plot names stay unique.
		assertSaid(run(p, "plot rename ren1 ren2"), "already");
		assertSaid(run(p, "plot rename ren1 ren3"), "renamed");
		assertTrue(Filer.getPlotGlobal("ren3").isPresent());
		assertTrue(Filer.getPlotGlobal("ren1").isEmpty());
		Filer.savePlot(new Plot("ren4", SERVER.getWorld("world"), PlotType.getPlotTypeByName("basic").get(), 1640, 1650, 0, 10, null));
		// A plot without a sign cannot be renamed.
		assertSaid(run(p, "plot rename ren4 ren5"), "no sign");
	}

	@Test
	void clearTakesOwnerAndMembers() {
		Plot plot = plot("clr1", "basic", 1700, 0);
		plot.setOwner(player("cleo"));
		plot.addMember(player("carl"));
		Filer.savePlot(plot);
		assertSaid(run(player("chris"), "plot clear clr1"), "permission");
		// Clear removes both the owner and every member.
		run(player("chris", "plots.clear"), "plot clear clr1");
		Plot cleared = Filer.getPlotGlobal("clr1").get();
		assertFalse(cleared.isOwned());
		assertEquals(0, cleared.getMembers().length);
	}

	@Test
	void propertyIsChangedByTheOwnerStandingOnThePlot() {
		Plot plot = plot("prop1", "basic", 1800, 0);
		StandinPlayer owner = player("paul", "plots.get");
		plot.setOwner(owner);
		Filer.savePlot(plot);
		// Property changes first need the player standing on a plot, and only then check
		// ownership.
		assertSaid(run(owner, "plot property everyone_build true"), "not standing on a plot");
		owner.setLocation(inside(plot));
		run(owner, "plot property everyone_build true");
		// The flag is read back with a null player, so EVERYONE_BUILD now applies without any
		// player being named.
		assertTrue(Filer.getPlotGlobal("prop1").get().isAllowed(Plot.PropertyType.EVERYONE_BUILD, null));
		// Only true or false are accepted as values.
		assertSaid(run(owner, "plot property everyone_build maybe"), "true or false");
		StandinPlayer stranger = player("pia", "plots.get");
		stranger.setLocation(inside(plot));
		assertSaid(run(stranger, "plot property everyone_build false"), "not your plot");
	}

	@Test
	void setPriceNeedsPricing() {
		plot("price1", "basic", 1900, 0);
		StandinPlayer p = player("pete", "plots.create");
		assertSaid(run(p, "plot setprice price1 5"), "disabled");
		config("plot-pricing.enabled", true);
		try {
			// A price that is not a number is echoed back in the refusal.
			assertSaid(run(p, "plot setprice price1 abc"), "abc");
			run(p, "plot setprice price1 5");
			assertEquals(5.0, Filer.getPlotGlobal("price1").get().getPlotPrice());
			run(p, "plot setprice price1 0");
			// The price of 0 is checked again after Filer.saveAndClear(), not only right after the
			// command.
			Filer.saveAndClear();
			assertEquals(0.0, Filer.getPlotGlobal("price1").get().getPlotPrice());
		} finally {
			config("plot-pricing.enabled", false);
		}
	}

	@Test
	void heightChangesTheBuildRangeOfThePlotHere() {
		Plot plot = plot("hgt1", "basic", 2000, 0);
		StandinPlayer p = player("hugo", "plots.create");
		assertSaid(run(p, "plot height minY 10"), "not standing on a plot");
		p.setLocation(inside(plot));
		run(p, "plot height minY 10");
		assertEquals(10, Filer.getPlotGlobal("hgt1").get().getHeightController().getMinY());
		// A minY of 5000 is rejected because it must stay below the upper bound.
		assertSaid(run(p, "plot height minY 5000"), "must be below");
	}

	@Test
	void updateRedrawsTheSigns() {
		plot("upd1", "basic", 2100, 0);
		assertSaid(run(player("uma"), "plot update"), "permission");
		StandinPlayer p = player("uli", "plots.world");
		run(p, "plot update upd1");
		// Signs are redrawn on later ticks, so the server is advanced before the block at 2100,
		// 65, -1 is checked for an oak sign.
		SERVER.tick(5);
		assertEquals(org.bukkit.Material.OAK_SIGN, SERVER.getWorld("world").getBlockAt(2100, 65, -1).getType());
	}
}
