/*
 * Sets a plot's price through the setprice subcommand by parsing the second argument as a decimal
 * number. onCommand needs a player sender with plots.create and pricing enabled in config. It then
 * resolves the plot across all worlds and refuses errored, public, sandbox and signless plots
 * before parsing. The parsed price is stored on the plot and saved, and the sender is told whether
 * the save worked.
 */
package de.ixririx.plots.cmd;

import de.ixririx.plots.Filer;
import de.ixririx.plots.Plot;
import de.ixririx.plots.Plots;
import de.ixririx.plots.Translate;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class SetPriceCommand implements IExecutable{

	@Override
	public String getCommand() {
		return "setprice";
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args, String alias) {
		if(!(sender instanceof Player p)){
			sender.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.ingame_only"));
			return true;
		}
		if(!p.hasPermission("plots.create")){
			p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.no_permission"));
			return true;
		}
		if(!Plots.config.isPricingEnabled()){
			p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.not_enabled"));
			return true;
		}
		if(args.length<2){
			p.sendMessage(Plots.getPrefix()+ChatColor.RED+"/"+alias+" setprice <plot> <new-price>");
		}else if(args.length>=2){
			final String arg = args[0];
			Filer.getPlotGlobal(arg).ifPresentOrElse(plot->{
				String pr = args[1];
				if(plot.isErrored()){
					p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.unknown_type"));
					return;
				}
				if(plot.getPlotType().isPublic() || plot.getPlotType().isSandbox()){
					p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.public_plots"));
					return;
				}
				Optional<Location> loc = plot.getSignLocation();
				if(loc.isEmpty()){
					p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.no_sign"));
					return;
				}
				// Every comma becomes a dot, so "12,5" parses as 12.5, while "1,000,5" becomes
				// "1.000.5", fails to parse and is reported in its replaced form.
				if(pr.contains(",")){
					pr = pr.replace(",", ".");
				}
				try{
					// Anything Double.parseDouble accepts, such as "1e2" for 100, is stored as
					// parsed.
					final double d = Double.parseDouble(pr);
					plot.setPlotPrice(d);
					if(Filer.savePlot(plot)){
						p.sendMessage(Plots.getPrefix()+ChatColor.GREEN+Translate.translate("plots.price_set"));
					}else{
						p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.error"));
					}
				}catch(NumberFormatException e){
					p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.invalid_number", pr));
					return;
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
		if(!p.hasPermission("plots.create")){
			return null;
		}
		// Only the plot name is completed, by case-insensitive prefix; no price is suggested.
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
		}
		return null;
	}

}
