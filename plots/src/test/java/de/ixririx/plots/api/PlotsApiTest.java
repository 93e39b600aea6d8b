/*
 * Tests the API other plug-ins use: each plug-in gets one PlotsAPI object, and calls are checked
 * against the permissions it asked for. Access ends when the config blocks it, when the plug-in is
 * disabled, or when Plots itself is disabled. The last two tests build, look up, change and delete
 * a plot and an area through wrapped objects, with Filer.saveAndClear in between so that lookups
 * read what was stored. Each test uses its own plug-in name because a second request from the same
 * plug-in throws.
 */
package de.ixririx.plots.api;

import static de.ixririx.plots.TestServer.SERVER;
import static de.ixririx.plots.TestServer.config;
import static de.ixririx.plots.TestServer.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CompletionException;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

import de.ixririx.plots.Filer;
import de.ixririx.plots.Plot;
import de.ixririx.plots.PlotType;
import de.ixririx.plots.Plots;
import de.ixririx.plots.TestServer;
import de.ixririx.plots.api.PlotsAPI.Permission;
import standin.StandinPlayer;

class PlotsApiTest {

	private static final World WORLD = SERVER.getWorld("world");

	/** Another plug-in, enabled, that asks for access. */
	private static JavaPlugin plugin(String name) {
		// Enabling matters: the third test shows that a disabled plug-in is refused access.
		JavaPlugin plugin = new JavaPlugin();
		SERVER.addPlugin(plugin, name, "1.0.0");
		SERVER.enablePlugins();
		return plugin;
	}

	private static Location at(int x, int z) {
		return new Location(WORLD, x, 65, z);
	}

	@Test
	void accessIsGrantedOnceAndCheckedAgainstItsPermissions() {
		JavaPlugin plugin = plugin("ApiOnce");
		PlotsAPI api = PlotsAPI.requestAccess(plugin, new Permission[] {Permission.LIST_PLOTS});
		assertSame(api, PlotsAPI.getAccess(plugin));
		// Returns the access already granted. The CREATE_PLOTS asked for here is not added, as the
		// failing build below shows.
		assertSame(api, PlotsAPI.getOrRequestAccess(plugin, new Permission[] {Permission.CREATE_PLOTS}));
		// A second request from the same plug-in throws instead of widening its access.
		assertThrows(IllegalStateException.class, () -> PlotsAPI.requestAccess(plugin, new Permission[0]));
		// Plots itself cannot request access.
		assertThrows(IllegalArgumentException.class, () -> PlotsAPI.requestAccess(TestServer.PLOTS, new Permission[0]));
		api.listPlots();
		// Throws because LIST_AREA was never asked for.
		assertThrows(IllegalStateException.class, () -> api.listAreas());
		// Without CREATE_PLOTS the build fails inside the future, so join wraps the
		// IllegalStateException in a CompletionException.
		CompletionException e = assertThrows(CompletionException.class, () -> new WrappedPlot.Builder(api).build().join());
		assertTrue(e.getCause() instanceof IllegalStateException);
	}

	@Test
	void accessIsRefusedWhenBlockedInTheConfig() {
		JavaPlugin plugin = plugin("ApiBlocked");
		PlotsAPI api = PlotsAPI.requestAccess(plugin, new Permission[] {Permission.LIST_PLOTS});
		JavaPlugin other = plugin("ApiBlockedNew");
		try {
			// Blocking refuses access already granted as well as new requests. Once unblocked, the
			// line after the finally shows that the same object comes back.
			config("plots-api.blocked", true);
			assertThrows(IllegalAccessException.class, () -> PlotsAPI.getAccess(plugin));
			assertThrows(IllegalAccessException.class, () -> PlotsAPI.requestAccess(other, new Permission[] {Permission.LIST_PLOTS}));
		} finally {
			config("plots-api.blocked", false);
		}
		assertSame(api, PlotsAPI.getAccess(plugin));
	}

	@Test
	void accessIsRefusedToADisabledPluginAndInvalidAfterPlotsDisables() {
		JavaPlugin plugin = plugin("ApiDisabled");
		PlotsAPI.requestAccess(plugin, new Permission[] {Permission.LIST_PLOTS});
		SERVER.disablePlugin(plugin);
		assertThrows(IllegalStateException.class, () -> PlotsAPI.getAccess(plugin));
		JavaPlugin other = plugin("ApiInvalid");
		PlotsAPI access = PlotsAPI.requestAccess(other, new Permission[] {Permission.LIST_PLOTS});
		try {
			// Disabling Plots leaves the access granted before invalid, even after the finally
			// re-enables Plots. Re-enabling keeps the shared server usable for later tests.
			SERVER.disablePlugin(TestServer.PLOTS);
		} finally {
			SERVER.enablePlugins();
		}
		assertTrue(access.isInvalid());
		assertThrows(IllegalStateException.class, () -> access.listPlots());
	}

	@Test
	void aBuiltPlotIsFoundChangedAndDeleted() {
		JavaPlugin plugin = plugin("ApiPlots");
		PlotsAPI api = PlotsAPI.requestAccess(plugin, new Permission[] {Permission.CREATE_PLOTS, Permission.LIST_PLOTS, Permission.MANAGE_PLOTS});
		PlotType basic = api.getType("basic").get();
		WrappedPlot plot = new WrappedPlot.Builder(api).setName("apiplot1").setWorld(WORLD).setPlotType(basic)
				.setStartEdge(at(5010, 5010)).setEndEdge(at(5000, 5000)).setSignLocation(at(5000, 4999)).build().join();
		assertEquals(5000, plot.getStartX());
		assertEquals(5010, plot.getEndZ());
		// Separate lookups return wrappers, height controllers and properties that are equal and
		// hash alike, so each HashSet holds a single element.
		assertEquals(plot, api.getPlotAt(at(5005, 5005)).get());
		assertEquals(1, new HashSet<>(List.of(plot, api.getPlotAt(at(5005, 5005)).get())).size());
		assertEquals(1, new HashSet<>(List.of(plot.getHeightController(), plot.getHeightController())).size());
		assertEquals(1, new HashSet<>(List.of(plot.getProperty(Plot.PropertyType.EVERYONE_BUILD).get(), plot.getProperty(Plot.PropertyType.EVERYONE_BUILD).get())).size());
		assertTrue(api.listPlots().anyMatch(p -> p.getPlotName().equals("apiplot1")));
		StandinPlayer owner = player("apiowner");
		StandinPlayer member = player("apimember");
		plot.setOwner(owner);
		assertTrue(plot.addMember(member));
		plot.getProperty(Plot.PropertyType.EVERYONE_BUILD).get().setAllowed();
		plot.getHeightController().setMaxY(100);
		// save reports success. saveAndClear then drops cached data, so getPlotsFor reads the
		// owner, member, property and height back from storage.
		assertTrue(plot.save());
		Filer.saveAndClear();
		WrappedPlot found = api.getPlotsFor(owner, basic, WORLD).findFirst().get();
		assertEquals("apiplot1", found.getPlotName());
		assertTrue(found.isMember(member));
		assertTrue(found.getProperty(Plot.PropertyType.EVERYONE_BUILD).get().isAllowed());
		assertEquals(100, found.getHeightController().getMaxY());
		// After delete the wrapper is invalid and any call on it throws. The plot is also gone
		// from the location lookup and from Filer.
		assertTrue(found.delete());
		assertTrue(found.isInvalid());
		assertThrows(IllegalStateException.class, () -> found.getPlotName());
		assertTrue(api.getPlotAt(at(5005, 5005)).isEmpty());
		assertTrue(Filer.getPlotGlobal("apiplot1").isEmpty());
	}

	@SuppressWarnings({"deprecation", "removal"})
	@Test
	void anAreaIsCreatedFoundAndDeleted() throws Exception {
		JavaPlugin plugin = plugin("ApiAreas");
		PlotsAPI api = PlotsAPI.requestAccess(plugin, new Permission[] {Permission.CREATE_AREA, Permission.LIST_AREA, Permission.MANAGE_AREA});
		// The high corner is given first. A start x of 5080, an end x of 5100 and a start z of
		// 5200 show that the corners are sorted per axis.
		WrappedArea area = api.createArea("apiarea1", at(5100, 5220), at(5080, 5200), WORLD).get();
		assertEquals(5080, area.getStartX());
		// A name already in use throws from createArea itself, not from its result.
		assertThrows(AreaAlreadyExistException.class, () -> api.createArea("apiarea1", at(5100, 5220), at(5080, 5200), WORLD));
		Filer.saveAndClear();
		// An empty .dat file lies beside the stored area during the lookup, which must still find
		// apiarea1. The file is deleted in the finally block so that it does not reach other
		// tests.
		Path broken = Path.of(Plots.AREA_DIR, "apibroken.dat");
		Files.writeString(broken, "");
		WrappedArea found;
		try {
			found = api.getAreaAt(at(5090, 5210)).get();
		} finally {
			Files.delete(broken);
		}
		assertEquals("apiarea1", found.getAreaName());
		assertEquals(5100, found.getEndX());
		assertEquals(5200, found.getStartZ());
		assertTrue(api.listAreas().anyMatch(a -> a.getAreaName().equals("apiarea1")));
		assertTrue(found.delete());
		assertTrue(api.getAreaAt(at(5090, 5210)).isEmpty());
	}
}
