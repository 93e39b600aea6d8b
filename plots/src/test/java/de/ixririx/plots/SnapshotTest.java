/*
 * Exercises plot snapshots end to end: saving a plot's blocks and block data, changing the world,
 * then resetting the plot to the saved state. Saving and resetting finish later and report back by
 * message, so tickUntil keeps ticking the server until the expected message arrives. Both tests
 * turn plot-snapshots on only inside try and off again in finally, since the config is shared by
 * every test.
 */
package de.ixririx.plots;

import static de.ixririx.plots.TestServer.SERVER;
import static de.ixririx.plots.TestServer.config;
import static de.ixririx.plots.TestServer.player;
import static de.ixririx.plots.TestServer.plot;
import static de.ixririx.plots.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Chest;
import org.bukkit.block.Sign;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

class SnapshotTest {

	/** Runs server ticks until the condition holds, as the server's main thread would. */
	private static void tickUntil(StandinPlayer p, String text) throws InterruptedException {
		BooleanSupplier done = () -> p.getMessages().stream().anyMatch(m -> m.contains(text));
		// The wait stops after 400 ticks with 10 ms sleeps between them, after which the assertion
		// fails and shows the messages received so far.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			SERVER.tick(1);
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean(), p.getMessages()::toString);
	}

	@Test
	void resetPutsBackTheBlocksOfTheSnapshot() throws Exception {
		World w = SERVER.getWorld("world");
		Plot plot = plot("snap1", "basic", 3000, 0);
		StandinPlayer p = player("sina", "plots.create", "plots.clear");
		// While plot-snapshots is disabled, the command answers with a message saying so.
		assertTrue(run(p, "plot makesnapshot snap1").get(0).contains("disabled"));
		config("plot-snapshots.enabled", true);
		try {
			assertEquals(List.of("[Plots] This plot has no snapshot."), run(p, "plot reset snap1"));
			// snap0 is saved with a null sign location, and makesnapshot refuses a plot with no
			// sign.
			Filer.savePlot(new Plot("snap0", w, PlotType.getPlotTypeByName("basic").get(), 2980, 2990, 0, 10, null));
			assertEquals(List.of("[Plots] This plot has no sign."), run(p, "plot makesnapshot snap0"));
			// The chest's item in slot 4 and its lock, together with the sign's second line, check
			// that block data is restored, not just block types.
			w.getBlockAt(3002, 65, 2).setType(Material.CHEST);
			Chest chest = (Chest) w.getBlockAt(3002, 65, 2).getState();
			chest.getSnapshotInventory().setItem(4, new ItemStack(Material.DIRT, 12));
			chest.setLock("key");
			chest.update();
			// A glass block at y 318 checks that the snapshot reaches that height.
			w.getBlockAt(3006, 318, 2).setType(Material.GLASS);
			w.getBlockAt(3003, 65, 2).setType(Material.OAK_SIGN);
			Sign sign = (Sign) w.getBlockAt(3003, 65, 2).getState();
			sign.setLine(1, "hello");
			sign.update();
			w.getBlockAt(3004, 66, 2).setType(Material.STONE);
			List<String> made = run(p, "plot makesnapshot snap1");
			tickUntil(p, "saved");
			assertTrue(Filer.hasSnapshotForPlot(plot), made::toString);
			// Each change undoes the saved state, so the reset must add blocks back, remove the
			// new stone and replace the rest.
			w.getBlockAt(3002, 65, 2).setType(Material.AIR);
			w.getBlockAt(3003, 65, 2).setType(Material.AIR);
			w.getBlockAt(3004, 66, 2).setType(Material.AIR);
			w.getBlockAt(3005, 65, 2).setType(Material.STONE);
			w.getBlockAt(3006, 318, 2).setType(Material.AIR);
			run(p, "plot reset snap1");
			tickUntil(p, "was reset");
			assertEquals(Material.STONE, w.getBlockAt(3004, 66, 2).getType());
			assertEquals(Material.AIR, w.getBlockAt(3005, 65, 2).getType());
			assertEquals(Material.GLASS, w.getBlockAt(3006, 318, 2).getType());
			Chest restored = (Chest) w.getBlockAt(3002, 65, 2).getState();
			ItemStack item = restored.getBlockInventory().getItem(4);
			assertEquals(Material.DIRT, item.getType());
			assertEquals(12, item.getAmount());
			assertEquals("key", restored.getLock());
			assertEquals("hello", ((Sign) w.getBlockAt(3003, 65, 2).getState()).getLine(1));
			// After a rename the snapshot is still found under the new name.
			run(p, "plot rename snap1 snap1b");
			assertTrue(Filer.hasSnapshotForPlot(Filer.getPlotGlobal("snap1b").get()));
		} finally {
			config("plot-snapshots.enabled", false);
		}
	}

	@Test
	void snapshotCoversExactlyThePlotHeights() throws Exception {
		World w = SERVER.getWorld("world");
		Plot plot = plot("snap2", "basic", 3100, 0);
		// The plot's heights are 60..80, so stone placed at 65 after the snapshot is cleared by
		// the reset, while glass at 10, below that range, is left alone.
		plot.getHeightController().setMinY(60);
		plot.getHeightController().setMaxY(80);
		Filer.savePlot(plot);
		StandinPlayer p = player("sami", "plots.create", "plots.clear");
		config("plot-snapshots.enabled", true);
		try {
			run(p, "plot makesnapshot snap2");
			tickUntil(p, "saved");
			w.getBlockAt(3102, 65, 2).setType(Material.STONE);
			w.getBlockAt(3102, 10, 2).setType(Material.GLASS);
			run(p, "plot reset snap2");
			tickUntil(p, "was reset");
			assertEquals(Material.AIR, w.getBlockAt(3102, 65, 2).getType());
			assertEquals(Material.GLASS, w.getBlockAt(3102, 10, 2).getType());
		} finally {
			config("plot-snapshots.enabled", false);
		}
	}
}
