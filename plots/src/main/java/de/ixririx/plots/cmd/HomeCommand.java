/*
 * Teleports a player to the sign of one of their plots of a given plot type. onCommand needs a
 * player sender with plots.get, resolves the type from its short name, then chooses the plot
 * source by the configured plot mode: Filer.getPlotsForPlayerGlobal in WHOLE_SERVER mode, or
 * Filer.getPlotsForPlayer for one world in PER_WORLD mode. The first plot of that stream is used,
 * and its sign location gives the teleport target. onTabComplete suggests the short names of plot
 * types the player owns and, in PER_WORLD mode, plot world names.
 */
package de.ixririx.plots.cmd;

import de.ixririx.plots.Filer;
import de.ixririx.plots.Plot;
import de.ixririx.plots.PlotMode;
import de.ixririx.plots.PlotType;
import de.ixririx.plots.Plots;
import de.ixririx.plots.Translate;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class HomeCommand implements IExecutable {

	@Override
	public String getCommand() {
		return "home";
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args, String alias) {
		if (!(sender instanceof Player p)) {
			sender.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.ingame_only"));
			return true;
		}
		if (!p.hasPermission("plots.get")) {
			p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_permission"));
			return true;
		}
		// The usage hint depends on the plot mode; PER_WORLD adds the world argument.
		if (args.length < 1) {
			if (Plots.config.getPlotMode() == PlotMode.WHOLE_SERVER) {
				p.sendMessage(Plots.getPrefix() + ChatColor.RED + "/" + alias + " home <plot-type>");
			} else if (Plots.config.getPlotMode() == PlotMode.PER_WORLD) {
				p.sendMessage(Plots.getPrefix() + ChatColor.RED + "/" + alias + " home <plot-type> <world>");
			}
		} else if (args.length >= 1) {
			String arg = args[0];
			PlotType type = null;
			// Short names are compared ignoring case; any Throwable thrown while listing types is
			// swallowed and leaves type null, so the player gets no_plot_type, just as for an
			// unknown name.
			try {
				for (PlotType t : PlotType.getPlotTypes()) {
					if (t.getShort().equalsIgnoreCase(arg)) {
						type = t;
						break;
					}
				}
			} catch (Throwable t) {
			}
			if (type == null) {
				p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_plot_type"));
				return true;
			}
			if (Plots.config.getPlotMode() == PlotMode.WHOLE_SERVER) {
				// Only the first plot the stream yields is used, so a player with several plots of
				// one type reaches that one.
				Filer.getPlotsForPlayerGlobal(p, type).findFirst().ifPresentOrElse(plot -> {
					if (plot.getSignLocation().isPresent()) {
						p.sendMessage(Plots.getPrefix() + ChatColor.GREEN
								+ Translate.translate("plots.teleport", plot.getPlotName()));
						Location loc = plot.getSignLocation().get();
						// Adding 0.5 to X and Z puts the player in the middle of the sign's block
						// instead of at its corner; Y is kept as is.
						p.teleport(new Location(loc.getWorld(), loc.getX() + 0.5, loc.getY(), loc.getZ() + 0.5));
					} else {
						p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_sign"));
					}
				}, () -> p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.need_plot")));
			} else if (Plots.config.getPlotMode() == PlotMode.PER_WORLD) {
				if (args.length >= 2) {
					String worldName = args[1];
					// An unknown world name is not reported: Bukkit.getWorld returns null and the
					// player's current world is searched instead.
					World w = Bukkit.getWorld(worldName);
					Filer.getPlotsForPlayer(p, type, w != null ? w : p.getWorld()).findFirst().ifPresentOrElse(plot -> {
						if (plot.getSignLocation().isEmpty()) {
							p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_sign"));
							return;
						}
						p.sendMessage(Plots.getPrefix() + ChatColor.GREEN
								+ Translate.translate("plots.teleport", plot.getPlotName()));
						Location loc = plot.getSignLocation().get();
						p.teleport(new Location(loc.getWorld(), loc.getX() + 0.5, loc.getY(), loc.getZ() + 0.5));
					}, () -> p.sendMessage(
							Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.need_plot")));
				} else {
					// Without a world argument only the player's current world is searched.
					Filer.getPlotsForPlayer(p, type, p.getWorld()).findFirst().ifPresentOrElse(plot -> {
						if (plot.getSignLocation().isEmpty()) {
							p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_sign"));
							return;
						}
						p.sendMessage(Plots.getPrefix() + ChatColor.GREEN
								+ Translate.translate("plots.teleport", plot.getPlotName()));
						Location loc = plot.getSignLocation().get();
						p.teleport(new Location(loc.getWorld(), loc.getX() + 0.5, loc.getY(), loc.getZ() + 0.5));
					}, () -> p.sendMessage(
							Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.need_plot")));
				}
			}
		}
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args) {
		if (!(sender instanceof Player p)) {
			return null;
		}
		if (!p.hasPermission("plots.get")) {
			return null;
		}
		// Plots come from the player's world when it is a plot world, and from all plots
		// otherwise; each owned plot whose type matches the prefix adds its lowercased short name
		// once, so two plots of one type give one suggestion.
		if (args.length == 1) {
			String arg = args[0];
			List<String> list = new ArrayList<>();
			(Plots.config.isPlotWorld(p.getWorld()) ? Filer.getPlotsForWorld(p.getWorld()) : Filer.getPlotsGlobal())
					.filter(new Predicate<Plot>() {
						@Override
						public boolean test(Plot t) {
							// The && chain short-circuits, so the owner id is unwrapped only after
							// isOwned has returned true.
							if (t.getPlotType().getShort().toLowerCase().startsWith(arg.toLowerCase())
									&& t.isOwned() && t.getOwnerUID().get().equals(p.getUniqueId())) {
								return true;
							} else {
								return false;
							}
						}
					}).forEach(plot -> {
						PlotType type = plot.getPlotType();
						if (!list.contains(type.getShort().toLowerCase()))
							list.add(type.getShort().toLowerCase());
					});
			return list;
		} else if (args.length == 2 && Plots.config.getPlotMode() == PlotMode.PER_WORLD) {
			// World names are suggested only in PER_WORLD mode and only for worlds the config
			// marks as plot worlds; the name keeps its case while the prefix match ignores case.
			String arg = args[1];
			List<String> list = new ArrayList<>();
			for (World w : Bukkit.getWorlds()) {
				if (Plots.config.isPlotWorld(w) && w.getName().toLowerCase().startsWith(arg.toLowerCase())) {
					list.add(w.getName());
				}
			}
			return list;
		}
		// Any other argument count, or a second argument outside PER_WORLD mode, gets null.
		return null;
	}

}
