/*
 * Handles the rename subcommand. A plot found by its current name gets a new name that must pass
 * Plot.NAME_CHECKER and be unused, and the plot must have a sign. After a successful rename it
 * saves the plot, moves any snapshot stored under the old name and rewrites the sign.
 */
package de.ixririx.plots.cmd;

import de.ixririx.plots.Filer;
import de.ixririx.plots.Plot;
import de.ixririx.plots.Plots;
import de.ixririx.plots.Translate;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class RenameCommand implements IExecutable{

	@Override
	public String getCommand() {
		return "rename";
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args,String alias) {
		if(!(sender instanceof Player)) {
			sender.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.ingame_only"));
			return true;
		}
		Player p = (Player)sender;
		if(!p.hasPermission("plots.create")) {
			p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.no_permission"));
			return true;
		}
		if(args.length < 2) {
			p.sendMessage(Plots.getPrefix()+ChatColor.RED+"/"+alias+" rename <plot> <new-name>");
		}else if(args.length >= 2) {
			String currentName = args[0];
			String name = args[1];
			Filer.getPlotGlobal(currentName).ifPresentOrElse((plot) -> {
				if(!Plot.NAME_CHECKER.test(name)) {
					p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.invalid_name"));
					return;
				}
				// The clash check uses the same global lookup, so renaming farm to farm fails with
				// name_already_exists because the plot finds itself.
				Filer.getPlotGlobal(name).ifPresentOrElse((plot2) -> {
					p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.name_already_exists",name));
					return;
				}, ()-> {
					// All checks run before the plot changes, so a rejected request leaves name,
					// snapshot and sign untouched.
					if(plot.getSignLocation().isEmpty()) {
						p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.no_sign"));
						return;
					}
					// The old name and snapshot presence are captured while the plot still carries
					// its old name, because renameSnapshotForPlot needs the old name after rename
					// has changed it.
					String old = plot.getPlotName();
					boolean snapshot = Filer.hasSnapshotForPlot(plot);
					if(plot.rename(name)) {
						Filer.savePlot(plot);
						if(snapshot) {
							Filer.renameSnapshotForPlot(old, plot);
						}
						// The sign is rewritten last so it shows the new name.
						plot.updateSign();
						p.sendMessage(Plots.getPrefix()+ChatColor.GREEN+Translate.translate("plots.renamed"));
					}else {
						p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.rename.error"));
					}
				});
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
		if(!p.hasPermission("plots.create")) {
			return null;
		}
		if(args.length == 1) {
			String arg = args[0];
			List<String> list = new ArrayList<>();
			Filer.getPlotsGlobal().filter(new Predicate<Plot>() {
				
				@Override
				public boolean test(Plot t) {
					return t.getPlotName().toLowerCase().startsWith(arg.toLowerCase());
				}
			}).forEach((plot) -> {
				list.add(plot.getPlotName());
			});
			return list;
		}
		return null;
	}

}
