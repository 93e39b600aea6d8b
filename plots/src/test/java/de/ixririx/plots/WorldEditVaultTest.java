/*
 * Exercises the two optional integrations: plot create from a player's WorldEdit selection, and
 * buying a priced plot by right-clicking its sign with the server's economy. Selections are set
 * directly on the WorldEdit session and balances directly on the economy. The pricing config is
 * reset in a finally block because the server is shared.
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

import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

class WorldEditVaultTest {

	private static String createAndWait(StandinPlayer p, String line) throws InterruptedException {
		run(p, line);
		// Ticks and sleeps up to 1000 times until the player has any message. Messages are never
		// cleared here, so once the first reply has arrived the loop ends at once, and later calls
		// return the newest message without waiting.
		for (int i = 0; i < 1000 && p.getMessages().isEmpty(); i++) {
			SERVER.tick(1);
			Thread.sleep(10);
		}
		// Returns "" when no reply arrived, so the callers' contains checks fail instead of
		// throwing.
		return p.getMessages().isEmpty() ? "" : p.getMessages().get(p.getMessages().size() - 1);
	}

	private static void select(StandinPlayer p, int x1, int z1, int x2, int z2) {
		WorldEditPlugin worldEdit = (WorldEditPlugin) SERVER.getPluginManager().getPlugin("WorldEdit");
		// The selection spans y 60 to 80. Region orders each axis, so the corners may be passed in
		// either order.
		worldEdit.getSession(p).setSelection(p.getWorld(), new Region(BlockVector3.at(x1, 60, z1), BlockVector3.at(x2, 80, z2)));
	}

	@Test
	void createMakesAPlotFromTheSelection() throws InterruptedException {
		StandinPlayer p = player("wendy", "plots.create");
		assertTrue(Plots.isWorldEditLoaded());
		// With no selection set yet, the reply must mention "select".
		assertTrue(createAndWait(p, "plot create we1 b").contains("select"));
		// Covers the 16 by 16 columns x 6000 to 6015 and z 0 to 15.
		select(p, 6000, 0, 6015, 15);
		String made = createAndWait(p, "plot create we1 b");
		assertTrue(made.contains("created"), made);
		Plot plot = Filer.getPlotGlobal("we1").get();
		assertEquals(6000, plot.getStartX());
		assertEquals(15, plot.getEndZ());
		// x 6014 to 6016 and z 14 to 16 share the 2 by 2 corner 6014 to 6015 with we1, so creation
		// must be refused and we2 must not be stored.
		select(p, 6014, 14, 6016, 16);
		String overlap = createAndWait(p, "plot create we2 b");
		assertTrue(overlap.contains("overlap"), overlap);
		assertTrue(Filer.getPlotGlobal("we2").isEmpty());
		// This selection overlaps nothing, so the refusal on the next line can only come from
		// reusing the name we1.
		select(p, 6030, 0, 6035, 5);
		assertTrue(createAndWait(p, "plot create we1 b").contains("already exists"));
	}

	@Test
	void pricedSignClaimTakesTheMoney() {
		World w = SERVER.getWorld("world");
		config("plot-pricing.enabled", true);
		try {
			Plot plot = plot("buy1", "strand", 6100, 0);
			run(player("seller", "plots.create"), "plot setprice buy1 50");
			Plot free = plot("buy2", "strand", 6120, 0);
			plot.updateSign();
			free.updateSign();
			StandinPlayer poor = player("poor", "plots.get", "plots.strand");
			StandinPlayer rich = player("rich", "plots.get", "plots.strand");
			SERVER.getEconomy().setBalance(poor.getUniqueId(), 10);
			SERVER.getEconomy().setBalance(rich.getUniqueId(), 80);
			// Right-clicks the block at x 6100, z -1, just outside buy1's start corner, which the
			// test uses as buy1's sign.
			SERVER.getPluginManager().callEvent(new PlayerInteractEvent(poor, Action.RIGHT_CLICK_BLOCK, w.getBlockAt(6100, 65, -1), BlockFace.UP));
			// poor holds 10 against a price of 50, so the reply must show the price, the balance
			// must stay at 10 and buy1 must stay unowned.
			assertTrue(poor.getMessages().get(0).contains("$50.00"), poor.getMessages()::toString);
			assertEquals(10, SERVER.getEconomy().getBalance(poor.getUniqueId()));
			assertFalse(Filer.getPlotGlobal("buy1").get().isOwned());
			SERVER.getPluginManager().callEvent(new PlayerInteractEvent(rich, Action.RIGHT_CLICK_BLOCK, w.getBlockAt(6100, 65, -1), BlockFace.UP));
			// 80 minus the price of 50 leaves 30, and rich becomes the owner.
			assertEquals(30, SERVER.getEconomy().getBalance(rich.getUniqueId()));
			assertEquals(rich.getUniqueId(), Filer.getPlotGlobal("buy1").get().getOwnerUID().get());
			// With priceless_block on, poor cannot claim the unpriced buy2. Once it is switched
			// off, the same click claims it.
			config("plot-pricing.priceless_block", true);
			SERVER.getPluginManager().callEvent(new PlayerInteractEvent(poor, Action.RIGHT_CLICK_BLOCK, w.getBlockAt(6120, 65, -1), BlockFace.UP));
			assertFalse(Filer.getPlotGlobal("buy2").get().isOwned());
			config("plot-pricing.priceless_block", false);
			SERVER.getPluginManager().callEvent(new PlayerInteractEvent(poor, Action.RIGHT_CLICK_BLOCK, w.getBlockAt(6120, 65, -1), BlockFace.UP));
			assertEquals(poor.getUniqueId(), Filer.getPlotGlobal("buy2").get().getOwnerUID().get());
		} finally {
			config("plot-pricing.enabled", false);
			config("plot-pricing.priceless_block", false);
		}
	}
}
