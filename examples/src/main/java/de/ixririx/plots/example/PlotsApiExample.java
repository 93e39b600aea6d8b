/*
 * Requests PlotsAPI access at enable and, on each command, lists plots and areas, creates a plot
 * and an area in the first configured plot world, lists again, deletes both and lists a third
 * time. The api field stays null when the request throws, and commands then only report that.
 */
package de.ixririx.plots.example;

import de.ixririx.plots.api.PlotsAPI;
import de.ixririx.plots.api.PlotsAPI.Permission;
import de.ixririx.plots.api.WrappedArea;
import de.ixririx.plots.api.WrappedPlot;

import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * An example plug-in for the PlotsAPI: /plotsapi lists the plots and areas, creates a plot and an
 * area, lists again and deletes both.
 */
@SuppressWarnings({"deprecation", "removal"})
public final class PlotsApiExample extends JavaPlugin {

	private PlotsAPI api;

	@Override
	public void onEnable() {
		try {
			api = PlotsAPI.requestAccess(this, new Permission[] {Permission.LIST_PLOTS, Permission.CREATE_PLOTS, Permission.MANAGE_PLOTS,
					Permission.LIST_AREA, Permission.CREATE_AREA, Permission.MANAGE_AREA});
		} catch (RuntimeException e) {
			getServer().getConsoleSender().sendMessage("No access to the PlotsAPI: " + e.getMessage());
		}
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (api == null) {
			sender.sendMessage("No access to the PlotsAPI");
			return true;
		}
		try {
			list(sender);
			// An empty set of plot world names makes next() throw, which ends in the catch below;
			// getWorld gives null for an unknown name.
			World world = Bukkit.getWorld(api.getConfig().getNamesOfPlotWorlds().iterator().next());
			// get() throws when no type named basic exists, and join waits for the build result
			// before the plot is used.
			WrappedPlot plot = new WrappedPlot.Builder(api).setName("example").setWorld(world).setPlotType(api.getType("basic").get())
					.setStartEdge(new Location(world, 9000, 64, 9000)).setEndEdge(new Location(world, 9010, 64, 9010)).build().join();
			sender.sendMessage("Created plot " + plot.getPlotName() + " at " + plot.getStartX() + "," + plot.getStartZ());
			WrappedArea area = api.createArea("example-area", new Location(world, 9100, 64, 9000), new Location(world, 9150, 64, 9050), world).get();
			sender.sendMessage("Created area " + area.getAreaName() + " at " + area.getStartX() + "," + area.getStartZ());
			list(sender);
			sender.sendMessage("Deleted plot: " + plot.delete() + ", deleted area: " + area.delete());
			list(sender);
		} catch (Exception e) {
			// If a later step fails, a plot or area already created is not deleted.
			sender.sendMessage("Failed: " + e);
		}
		return true;
	}

	private void list(CommandSender sender) {
		// Sorting keeps the listed names in a fixed order between the three calls.
		sender.sendMessage("Plots: " + api.listPlots().map(WrappedPlot::getPlotName).sorted().collect(Collectors.joining(", ")));
		sender.sendMessage("Areas: " + api.listAreas().map(WrappedArea::getAreaName).sorted().collect(Collectors.joining(", ")));
	}
}
