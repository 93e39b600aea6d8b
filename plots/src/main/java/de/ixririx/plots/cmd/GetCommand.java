/*
 * Gives a player a free, unowned plot of a requested type, but only while pricing is disabled.
 * onCommand resolves the type by short name, rejects unknown, public, sandbox or unpermitted
 * types, and picks the world. It enforces the type's ownership limit and Filer's invalid-plot
 * check, then collects candidate plots and tries to claim one, saving through Filer.savePlot.
 * onTabComplete offers claimable type names and, in PER_WORLD mode, plot world names.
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
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class GetCommand implements IExecutable {

	@Override
	public String getCommand() {
		return "get";
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args, String alias) {
		if (!(sender instanceof Player)) {
			sender.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.ingame_only"));
			return true;
		}
		final Player player = (Player) sender;
		if (!player.hasPermission("plots.get")) {
			player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_permission"));
			return true;
		}
		// With pricing enabled this command refuses, and plots.require_direct is shown with the
		// alias filled in.
		if (Plots.config.isPricingEnabled()) {
			player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.require_direct", alias));
			return true;
		}
		if (args.length < 1) {
			player.sendMessage(Plots.getPrefix() + ChatColor.RED + "/" + alias + " get <plot-type>");
		} else if (args.length >= 1) {
			final String arg = args[0];
			PlotType type = null;
			// Takes the first type whose short name equals the argument, ignoring case; with no
			// match type stays null.
			for (PlotType t : PlotType.getPlotTypes()) {
				if (arg.equalsIgnoreCase(t.getShort())) {
					type = t;
					break;
				}
			}
			if (type == null) {
				player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_plot_type"));
				player.sendMessage(Plots.getPrefix() + ChatColor.RED + "/" + alias + " get <plot-type>");
				return true;
			}
			if (type == PlotType.UNKNOWN) {
				player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.unknown_type"));
				return true;
			}
			if (type.isPublic() || type.isSandbox()) {
				player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.public_plots"));
				return true;
			}
			if (!player.hasPermission(type.getPermission())) {
				player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_permission_plot"));
				return true;
			}
			World w = player.getWorld();
			// A world argument is honoured only in PER_WORLD mode. An unknown world name makes
			// getWorld return null, which falls back to the player's world below.
			if (args.length >= 2) {
				if (Plots.config.getPlotMode() == PlotMode.PER_WORLD) {
					w = Bukkit.getWorld(args[1]);
				}
			}
			// Plots are counted in, and taken from, this world.
			final World targetWorld = w != null ? w : player.getWorld();
			// Which Filer count is used depends on whether the player stands in a plot world.
			// Example: owning 2 plots of a type whose max is 2 gives 2 >= 2, so the request is
			// refused.
			long owned = (Plots.config.isPlotWorld(player.getWorld()) ? Filer.getPlotsForPlayer_ONLY(player, type, targetWorld) : Filer.getPlotsForPlayer(player, type, targetWorld)).count();
			if (owned >= type.getMaxOwnablePlotCount()) {
				player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.own_already"));
				return true;
			}
			if (Filer.hasInvalidPlot(player, targetWorld)) {
				player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.invalid_plot"));
				return true;
			}
			boolean claimed = false;
			// Candidates are the plots free at this moment that have a sign and a claimable type.
			// WHOLE_SERVER searches every world, other modes only targetWorld, and toList fixes
			// this snapshot for the loop.
			final List<Plot> plots = (Plots.config.getPlotMode() == PlotMode.WHOLE_SERVER ? Filer.getPlotsGlobal(type) : Filer.getPlotsForWorld(type, targetWorld)).filter(t -> !t.isOwned() && t.getSignLocation().isPresent() && t.getPlotType() != PlotType.UNKNOWN && !t.getPlotType().isPublic() && !t.getPlotType().isSandbox()).toList();
			if (plots.size() > 0) {
				int tries = 0;
				// a limited number of attempts to claim a free plot
				while (!claimed && tries < 12) {
					tries++;
					// Each try picks any candidate not currently being reset or snapped; findAny
					// makes no promise about which one.
					Optional<Plot> opt = plots.stream().filter(t -> !t.isBeingReset() && !t.isBeingSnapped()).findAny();
					if (opt.isPresent()) {
						final Plot pl = opt.get();
						// The state is checked again against the live plot, because the snapshot
						// may be stale, and errored plots or other types are skipped.
						if (!pl.isOwned() && pl.getSignLocation().isPresent() && !pl.isErrored() && pl.getPlotType() == type) {
							// The owner is set and the sign refreshed before saving. Only a
							// successful save counts as claimed; otherwise the loop tries again
							// until 12 tries are spent.
							pl.setOwner(player);
							pl.updateSign();
							if (Filer.savePlot(pl)) {
								claimed = true;
								break;
							}
						}
					}
				}
			}
			if (claimed) {
				player.sendMessage(Plots.getPrefix() + ChatColor.GREEN + Translate.translate("plots.got_plot_1"));
				player.sendMessage(Plots.getPrefix() + ChatColor.GREEN + Translate.translate("plots.got_plot_2", alias, type.getShort()));
				return true;
			}
			// Free plots existed but none was claimed within the tries, which gets a different
			// message from there being none free.
			if (plots.size() > 0) {
				player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.finding_failed"));
				return true;
			}
			player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_free"));
		}
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args) {
		if (!(sender instanceof Player)) {
			return null;
		}
		Player player = (Player) sender;
		if (!player.hasPermission("plots.get")) {
			return null;
		}
		if (args.length == 1) {
			String arg = args[0];
			List<String> list = new ArrayList<>();
			for (PlotType t : PlotType.getPlotTypes()) {
				// Types that onCommand would reject as unknown, public or sandbox are left out of
				// the suggestions.
				if (t.isPublic() || t.isSandbox() || t == PlotType.UNKNOWN) {
					continue;
				}
				if (t.getShort().toLowerCase().startsWith(arg.toLowerCase())) {
					list.add(t.getShort().toLowerCase());
				}
			}
			return list;
		}
		if (args.length == 2) {
			// World names are suggested only in PER_WORLD mode, and only for plot worlds, matching
			// when onCommand reads the second argument.
			if (Plots.config.getPlotMode() == PlotMode.PER_WORLD) {
				final String arg = args[1];
				final List<String> list = new ArrayList<>();
				for (World w : Bukkit.getWorlds()) {
					if (!Plots.config.isPlotWorld(w)) {
						continue;
					}
					if (w.getName().toLowerCase().startsWith(arg.toLowerCase())) {
						list.add(w.getName());
					}
				}
				return list;
			}
		}
		return null;
	}
}
