/*
 * Lets a player add another player as a member of a plot they own: either the plot they stand in,
 * or one named by a second argument. onCommand checks the sender and permission, resolves the
 * target and picks the plot. It then checks ownership and existing membership, adds the member and
 * saves through Filer.savePlot, telling both players only when the save succeeds. onTabComplete
 * suggests online player names for the first argument and the sender's own plot names for the
 * second.
 */
package de.ixririx.plots.cmd;

import de.ixririx.plots.Filer;
import de.ixririx.plots.Plot;
import de.ixririx.plots.Plots;
import de.ixririx.plots.Translate;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class AddMemberCommand implements IExecutable {

	@Override
	public String getCommand() {
		return "addmember";
	}

	/**
	 * Returns true on every path; each outcome, including bad usage, is reported to the sender as
	 * a chat message instead.
	 */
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
		if (args.length < 1) {
			player.sendMessage(Plots.getPrefix() + ChatColor.RED + "/" + alias + " addmember <player>");
		} else if (args.length >= 1) {
			final String targetName = args[0];
			final OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);
			if (target == null) {
				player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_player", targetName));
				return true;
			}
			// The plot under the player's feet is the default target; orElse(null) turns "no plot
			// here" into null for the branch below.
			final Plot plot = Filer.getPlot(player.getLocation()).orElse(null);
			// Goes to the named-plot branch when the player stands outside any plot or gave a
			// second argument, so a given plot name wins even inside another plot. Example:
			// "addmember Alex" inside a plot uses that plot, while "addmember Alex spawn1" uses
			// spawn1 wherever the player stands. With neither a plot here nor a name, the usage
			// line naming <plot> is shown.
			if (plot == null || args.length != 1) {
				if (args.length >= 2) {
					final String plotName = args[1];
					Filer.getPlotGlobal(plotName).ifPresentOrElse(foundPlot -> {
						// isOwned is tested first, so getOwnerUID().get() is reached only when an
						// owner exists; ownership is compared by UUID, not by name.
						if (!foundPlot.isOwned() || !foundPlot.getOwnerUID().get().equals(player.getUniqueId())) {
							player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.not_owned"));
							return;
						}
						if (foundPlot.isMember(target)) {
							player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.is_already_builder", target.getName()));
							return;
						}
						// The member is added in memory before saving; the success messages depend
						// on Filer.savePlot returning true.
						foundPlot.addMember(target);
						if (Filer.savePlot(foundPlot)) {
							player.sendMessage(Plots.getPrefix() + ChatColor.GREEN + Translate.translate("plots.can_build", target.getName()));
							// Only an online target gets the notice, through getPlayer(); an
							// offline target learns nothing here.
							if (target.isOnline()) {
								target.getPlayer().sendMessage(Plots.getPrefix() + ChatColor.GREEN + Translate.translate("plots.can_build.other", foundPlot.getPlotName(), foundPlot.getOwnerName().get()));
							}
						} else {
							player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.owner_set_fail"));
						}
					}, () -> {
						player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_such_plot"));
					});
				} else {
					player.sendMessage(Plots.getPrefix() + ChatColor.RED + "/" + alias + " addmember <player> <plot>");
				}
				return true;
			}
			// Same ownership, duplicate and save steps as the named-plot branch, applied to the
			// plot the player stands in.
			if (!plot.isOwned() || !plot.getOwnerUID().get().equals(player.getUniqueId())) {
				player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.not_owned"));
				return true;
			}
			if (plot.isMember(target)) {
				player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.is_already_builder", target.getName()));
				return true;
			}
			plot.addMember(target);
			if (Filer.savePlot(plot)) {
				player.sendMessage(Plots.getPrefix() + ChatColor.GREEN + Translate.translate("plots.can_build", target.getName()));
				if (target.isOnline()) {
					target.getPlayer().sendMessage(Plots.getPrefix() + ChatColor.GREEN + Translate.translate("plots.can_build.other", plot.getPlotName(), plot.getOwnerName().get()));
				}
			} else {
				player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.owner_set_fail"));
			}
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
		// First argument: case-insensitive prefix match against online player names only, so
		// offline targets must be typed in full.
		if (args.length == 1) {
			String arg = args[0];
			List<String> list = new ArrayList<>();
			for (Player p : Bukkit.getOnlinePlayers()) {
				if (p.getName().toLowerCase().startsWith(arg.toLowerCase())) {
					list.add(p.getName());
				}
			}
			return list;
		} else if (args.length == 2) {
			String arg = args[1];
			List<String> list = new ArrayList<>();
			// Second argument: only plots the sender owns whose name starts with the typed text,
			// ignoring case.
			Filer.getPlotsGlobal().filter(new Predicate<Plot>() {
				@Override
				public boolean test(Plot p) {
					if (p.isOwned() && p.getOwnerUID().get().equals(player.getUniqueId()) && p.getPlotName().toLowerCase().startsWith(arg.toLowerCase())) {
						return true;
					}
					return false;
				}
			}).forEach(p -> {
				list.add(p.getPlotName());
			});
			return list;
		}
		return null;
	}
}
