/*
 * Handles the remove subcommand, deleting a plot found by name across all areas through
 * Filer.removePlot. Only players holding plots.remove may use it. An owned plot also needs a
 * second argument of yes as confirmation, while an unowned plot is deleted at once. The plot's
 * ADMIN_OVERRIDE property decides whether ownership or the plots.admin permission is checked
 * first. Tab completion offers matching plot names for the first argument and yes for the second.
 */
package de.ixririx.plots.cmd;

import de.ixririx.plots.Filer;
import de.ixririx.plots.Plot;
import de.ixririx.plots.Plot.PropertyType;
import de.ixririx.plots.Plots;
import de.ixririx.plots.Translate;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class RemoveCommand implements IExecutable{

	@Override
	public String getCommand() {
		return "remove";
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args,String alias) {
		if(!(sender instanceof Player)) {
			sender.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.ingame_only"));
			return true;
		}
		Player p = (Player)sender;
		if(!p.hasPermission("plots.remove")) {
			p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.no_permission"));
			return true;
		}
		if(args.length < 1) {
			p.sendMessage(ChatColor.RED+"/"+alias+" remove <name>");
		}else if(args.length >= 1) {
			String name = args[0];
			Filer.getPlotGlobal(name).ifPresentOrElse((plot) -> {
				if(plot.isOwned()){
					// Without a second argument nothing is deleted; the player only gets two hint
					// messages, the second built from the lowercased alias and the plot name so
					// the command can be retyped with yes.
					if(args.length >= 2) {
						String arg = args[1];
						if(arg.equalsIgnoreCase("yes")) {
							// The plot must carry an ADMIN_OVERRIDE property, since get() on an
							// empty Optional throws. With the override on, a non-admin must be the
							// owner while plots.admin skips that check; with it off, any player
							// with plots.remove who confirms deletes the plot.
							if(plot.getProperty(PropertyType.ADMIN_OVERRIDE).get().isAllowed()) {
								if(!p.hasPermission("plots.admin")) {
									// orElse(null) lets the equals below return false when no
									// owner UID is stored, so the player gets the locked message
									// instead of an exception.
									UUID uid = plot.getOwnerUID().orElse(null);
									if(p.getUniqueId().equals(uid)) {
										if(Filer.removePlot(plot)) {
											// Only deletions of owned plots are broadcast to the
											// plot; the unowned branches below only confirm to the
											// sender and report failure with plots.error instead
											// of plots.owner_set_fail.
											plot.broadcast(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.delete.other", plot.getPlotName()));
											p.sendMessage(Plots.getPrefix()+ChatColor.GREEN+Translate.translate("plots.delete"));
										}else {
											p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.owner_set_fail"));
										}
									}else {
										plot.getOwnerName().ifPresentOrElse((owner) -> {
											p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.locked",owner));
										}, () -> {
											p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.locked_no_owner"));
										});
									}
								}else {
									if(Filer.removePlot(plot)) {
										plot.broadcast(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.delete.other", plot.getPlotName()));
										p.sendMessage(Plots.getPrefix()+ChatColor.GREEN+Translate.translate("plots.delete"));
									}else {
										p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.owner_set_fail"));
									}
								}
							}else {
								if(Filer.removePlot(plot)) {
									plot.broadcast(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.delete.other", plot.getPlotName()));
									p.sendMessage(Plots.getPrefix()+ChatColor.GREEN+Translate.translate("plots.delete"));
								}else {
									p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.owner_set_fail"));
								}
							}
						}else {
							p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.delete.owned", arg));
						}
					}else {
						p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.remove.owned"));
						p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.remove.owned_2",alias.toLowerCase(),name));
					}
				}else {
					// Unowned plots need no yes; with the override on, only plots.admin holders
					// may delete them.
					if(plot.getProperty(PropertyType.ADMIN_OVERRIDE).get().isAllowed()) {
						if(!p.hasPermission("plots.admin")) {
							p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.locked_no_owner"));
						}else {
							if(Filer.removePlot(plot)){
								p.sendMessage(Plots.getPrefix()+ChatColor.GREEN+Translate.translate("plots.delete"));
							}else{
								p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.error"));
							}
						}
					}else {
						if(Filer.removePlot(plot)){
							p.sendMessage(Plots.getPrefix()+ChatColor.GREEN+Translate.translate("plots.delete"));
						}else{
							p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.error"));
						}
					}
				}
			},() -> {
				p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.no_such_plot"));
			});
		}
		
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args) {
		if(!(sender instanceof Player)) {
			return null;
		}
		Player p = (Player)sender;
		if(!p.hasPermission("plots.remove")) {
			return null;
		}
		if(args.length == 1) {
			String arg = args[0];
			List<String> list = new ArrayList<>();
			Filer.getPlotsGlobal().filter(new Predicate<Plot>() {
				
				@Override
				public boolean test(Plot t) {
					// Matching is a case-insensitive prefix test, so an argument of fa offers both
					// Farm and FARM2, each added with its stored spelling.
					return t.getPlotName().toLowerCase().startsWith(arg.toLowerCase());
				}
			}).forEach((plot) -> {
				list.add(plot.getPlotName());
			});
			return list;
		}else if(args.length == 2) {
			String arg = args[1];
			List<String> list = new ArrayList<>();
			// The argument is lowercased before the prefix test, so an empty argument, y or YE all
			// yield yes.
			if("yes".startsWith(arg.toLowerCase())) {
				list.add("yes");
			}
			return list;
		}
		return null;
	}

}
