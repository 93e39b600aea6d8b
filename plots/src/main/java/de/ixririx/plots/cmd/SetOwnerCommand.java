/*
 * Assigns an unowned plot to a named player through the setowner subcommand. onCommand checks that
 * the sender is a player with plots.setowner, that the config lets owners be set and that both a
 * plot and a player name are given, then resolves the plot across all worlds and the player by
 * name. The player's count of plots of that type must be under the type's maximum, and the plot
 * must have a known type, not be public or sandbox, have a sign and have no owner. The owner is
 * then set and saved; the sign and the new owner are updated only after a successful save.
 */
package de.ixririx.plots.cmd;

import de.ixririx.plots.Filer;
import de.ixririx.plots.Plot;
import de.ixririx.plots.PlotMode;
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

public final class SetOwnerCommand implements IExecutable{

	@Override
	public String getCommand() {
		return "setowner";
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args, String alias) {
		if(!(sender instanceof Player p)){
			sender.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.ingame_only"));
			return true;
		}
		if(!p.hasPermission("plots.setowner")){
			p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.no_permission"));
			return true;
		}
		if(!Plots.config.canOwnerBeSet()){
			p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.not_enabled"));
			return true;
		}
		// With fewer than two arguments only the usage line is sent; arguments past the player
		// name are ignored.
		if(args.length<2){	
			p.sendMessage(Plots.getPrefix()+ChatColor.RED+"/"+alias+" setowner <plot> <player>");
		}else if(args.length>=2){
			final String plotName = args[0];
			final String name = args[1];
			Filer.getPlotGlobal(plotName).ifPresentOrElse(plot->{
				// The player is looked up by name through Bukkit, so the new owner need not be
				// online.
				final OfflinePlayer newOwner = Bukkit.getOfflinePlayer(name);
				if(newOwner==null){
					p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.no_player"));
					return;
				}
				// The limit of plots per type follows the plot mode. WHOLE_SERVER counts across all
				// worlds, PER_WORLD only in the plot's world, and any other mode skips this check.
				if((Plots.config.getPlotMode()==PlotMode.WHOLE_SERVER && Filer.getPlotsForPlayerGlobal(newOwner, plot.getPlotType()).count() >= plot.getPlotType().getMaxOwnablePlotCount()) ||
						(Plots.config.getPlotMode()==PlotMode.PER_WORLD && Filer.getPlotsForPlayer_ONLY(newOwner, plot.getPlotType(), plot.getWorld()).count() >= plot.getPlotType().getMaxOwnablePlotCount())){
					// With a maximum of 2 and the player already holding 2 plots of this type in
					// the counted scope, 2 >= 2 refuses the transfer.
					p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.player_has_already_type", newOwner.getName()));
					return;
				}
				if(plot.isErrored()){
					p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.unknown_type"));
					return;
				}
				if(plot.getPlotType().isPublic() || plot.getPlotType().isSandbox()){
					p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.public_plots"));
					return;
				}
				if(plot.getSignLocation().isEmpty()){
					p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.no_sign"));
					return;
				}
				if(plot.isOwned()){
					p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.owned_already"));
					return;
				}
				// setOwner runs before savePlot, and the sign is refreshed only once the save
				// reports success.
				plot.setOwner(newOwner);
				if(Filer.savePlot(plot)){
					plot.updateSign();
					p.sendMessage(Plots.getPrefix()+ChatColor.GREEN+Translate.translate("plots.owner_set", newOwner.getName(), plot.getPlotName()));
					// The new owner is told only if online; an offline owner receives no message.
					if(newOwner.isOnline()){
						newOwner.getPlayer().sendMessage(Plots.getPrefix()+ChatColor.GREEN+Translate.translate("plots.owner_set_passive", plot.getPlotName()));
					}
				}else{
					p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.owner_set_fail"));
				}
			}, ()->{
				p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.no_such_plot"));
			});
		}
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args) {
		if(!(sender instanceof Player p)){
			return null;
		}
		if(!(p.hasPermission("plots.setowner") && Plots.config.canOwnerBeSet())){
			return null;
		}
		if(args.length==1){
			final String arg = args[0];
			final List<String> list = new ArrayList<>();
			Filer.getPlotsGlobal().filter(new Predicate<Plot>() {
				@Override
				public boolean test(Plot t) {
					return t.getPlotName().toLowerCase().startsWith(arg.toLowerCase());
				}
			}).forEach(plot->{
				list.add(plot.getPlotName());
			});
			return list;
		}else if(args.length==2){
			final String arg = args[1];
			final List<String> list = new ArrayList<>();
			for(Player p2 :Bukkit.getOnlinePlayers()){
				if(p2.getName().toLowerCase().startsWith(arg.toLowerCase())){
					list.add(p2.getName());
				}
			}
			return list;
		}
		return null;
	}

}
