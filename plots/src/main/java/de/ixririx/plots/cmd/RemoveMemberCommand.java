/*
 * Handles the removemember subcommand, letting a plot's owner take a player off that plot's member
 * list and persist the change with Filer.savePlot. With one argument it acts on the plot the
 * sender is standing in; with two it looks the plot up by name across all areas. With one argument
 * outside any plot it prints the two-argument usage. Both paths require the sender to be the
 * recorded owner, and the removed player is told only if online. Tab completion suggests online
 * player names, then the sender's own plots.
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

public final class RemoveMemberCommand implements IExecutable{

	@Override
	public String getCommand() {
		return "removemember";
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args,String alias) {
		if(!(sender instanceof Player)) {
			sender.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.ingame_only"));
			return true;
		}
		Player p = (Player)sender;
		if(!p.hasPermission("plots.get")) {
			p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.no_permission"));
			return true;
		}
		if(args.length < 1) {
			p.sendMessage(Plots.getPrefix()+ChatColor.RED+"/"+alias+" removemember <player>");
		}else if(args.length >= 1) {
			String targetName = args[0];
			OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);
			if(target == null) {
				p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.no_player", targetName));
				return true;
			}
			Plot plot = Filer.getPlot(p.getLocation()).orElse(null);
			// The location plot is used only when exactly one argument was given; a second
			// argument always switches to the named plot, even if the sender stands inside
			// another.
			if(plot != null && args.length == 1) {//Im Plot
				// isOwned is tested first so that get() on the owner UID only runs when an owner
				// exists.
				if(plot.isOwned() && plot.getOwnerUID().get().equals(p.getUniqueId())) {
					if(!plot.isMember(target)) {
						p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.is_already_removed", target.getName()));
						return true;
					}else {
						// The member is removed from the plot object before saving, so a failed
						// save reports owner_set_fail and this code does not restore the member.
						plot.removeMember(target);
						if(Filer.savePlot(plot)) {
							p.sendMessage(Plots.getPrefix()+ChatColor.GREEN+Translate.translate("plots.builder_removed", target.getName()));
							if(target.isOnline()) {
								// getOwnerName().get() relies on an owned plot having a stored
								// owner name.
								target.getPlayer().sendMessage(Plots.getPrefix()+ChatColor.GREEN+Translate.translate("plots.builder_removed.other", plot.getPlotName(),plot.getOwnerName().get()));
							}
						}else {
							p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.owner_set_fail"));
						}
					}
				}else {
					p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.not_owned"));
				}
			}else if(args.length >= 2) {
				//Plot angegeben
				String plotName = args[1];
				Filer.getPlotGlobal(plotName).ifPresentOrElse((namedPlot) -> {
					
					if(namedPlot.isOwned() && namedPlot.getOwnerUID().get().equals(p.getUniqueId())) {
						if(!namedPlot.isMember(target)) {
							p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.is_already_removed", target.getName()));
							// This return leaves only the lambda; onCommand still ends by
							// returning true.
							return;
						}else {
							namedPlot.removeMember(target);
							if(Filer.savePlot(namedPlot)) {
								p.sendMessage(Plots.getPrefix()+ChatColor.GREEN+Translate.translate("plots.builder_removed", target.getName()));
								if(target.isOnline()) {
									target.getPlayer().sendMessage(Plots.getPrefix()+ChatColor.GREEN+Translate.translate("plots.builder_removed.other", namedPlot.getPlotName(),namedPlot.getOwnerName().get()));
								}
							}else {
								p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.owner_set_fail"));
							}
						}
					}else {
						p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.not_owned"));
					}
				}, () -> {
					p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.no_such_plot"));
				});
			}else {
				p.sendMessage(Plots.getPrefix()+ChatColor.RED+"/"+alias+" removemember <player> <plot>");
			}
		}
		
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args) {
		if(!(sender instanceof Player)) {
			return null;
		}
		Player p = (Player)sender;
		if(!p.hasPermission("plots.get")) {
			return null;
		}
		if(args.length == 1) {
			String arg = args[0];
			List<String> list = new ArrayList<>();
			// Only online players are suggested, although the command itself resolves any name
			// through getOfflinePlayer.
			for(Player p2 : Bukkit.getOnlinePlayers()) {
				if(p2.getName().toLowerCase().startsWith(arg.toLowerCase())) {
					list.add(p2.getName());
				}
			}
			return list;
		}else if(args.length == 2) {
			String arg = args[1];
			List<String> list = new ArrayList<>();
			Filer.getPlotsGlobal().filter(new Predicate<Plot>() {

				@Override
				public boolean test(Plot t) {
					// A plot is offered only if the sender owns it and its name starts with the
					// typed text, ignoring case.
					if(t.isOwned() && t.getOwnerUID().get().equals(p.getUniqueId())) {
						if(t.getPlotName().toLowerCase().startsWith(arg.toLowerCase())) {
							return true;
						}
					}
					return false;
				}
			}).forEach((plot) -> {
				list.add(plot.getPlotName());
			});
			return list;
		}
		return null;
	}

}
