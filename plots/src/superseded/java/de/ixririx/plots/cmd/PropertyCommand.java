/*
 * Handles the property subcommand for the plot the sender stands in. With one argument it shows
 * whether a named PropertyType is allowed; with two it sets it to true or false and saves through
 * Filer.savePlot. Access needs the area's manage permission, plots.world or ownership of the plot.
 * A plot with ADMIN_OVERRIDE allowed is further closed to non-owners lacking plots.admin. Tab
 * completion lists property names and the two values.
 */
package de.ixririx.plots.cmd;

import de.ixririx.plots.Area;
import de.ixririx.plots.Filer;
import de.ixririx.plots.Permissions;
import de.ixririx.plots.Plot;
import de.ixririx.plots.Plot.PropertyController;
import de.ixririx.plots.Plot.PropertyType;
import de.ixririx.plots.Plots;
import de.ixririx.plots.Translate;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class PropertyCommand implements IExecutable{

	@Override
	public String getCommand() {
		return "property";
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
			p.sendMessage(Plots.getPrefix()+ChatColor.RED+"/"+alias+" property <property> | /"+alias+" property <property> <true/false>");
		}else if(args.length >= 1) {
			String name = args[0];
			Optional<Plot> op = Filer.getPlot(p.getLocation());
			op.ifPresentOrElse((plot) -> {
				Area area = Filer.getArea(p.getLocation());
				// && binds tighter than ||, so the third alternative is ownership and UID match
				// together; a null area simply drops the area permission alternative.
				if((area != null && p.hasPermission(Permissions.getAreaManagePermission(area))) || p.hasPermission("plots.world") || plot.isOwned() && plot.getOwnerUID().get().equals(p.getUniqueId())) {
					// This lets an owner and plots.admin holders through a set override, but stops
					// area managers and plots.world holders who do not own the plot.
					if(!(plot.isOwned() && plot.getOwnerUID().get().equals(p.getUniqueId())) && ((Plot.PropertyController)plot.getProperty(PropertyType.ADMIN_OVERRIDE).get()).isAllowed() && !p.hasPermission("plots.admin")) {
						p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.property.protected"));
						return;
					}
					PropertyType type = null;
					// The name is uppercased and matched to the enum constant, so admin_override
					// gives ADMIN_OVERRIDE; any exception from valueOf leaves type null and yields
					// not_found.
					try {
						type = PropertyType.valueOf(name.toUpperCase());
					}catch(Throwable T) {}
					if(type == null) {
						p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.property.not_found"));
						return;
					}
					PropertyController con = plot.getProperty(type).get();
					if(args.length >= 2) {//Einen Wert ändern
						String arg = args[1];
						boolean val;
						// Only setting ADMIN_OVERRIDE needs plots.admin; reading it does not.
						if(type == PropertyType.ADMIN_OVERRIDE) {
							if(!p.hasPermission("plots.admin")) {
								p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.property.no_perm"));
								return;
							}
						}
						// Only true or false, in any case, are accepted, so yes or 1 gets
						// invalid_val before anything changes.
						if(arg.equalsIgnoreCase("true")) {
							val = true;
						}else if(arg.equalsIgnoreCase("false")) {
							val = false;
						}else {
							p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.property.invalid_val"));
							return;
						}
						// The controller is changed before saving, and a failed save only reports
						// errored without reverting it.
						if(val) {
							con.setAllowed();
						}else {
							con.setDenied();
						}
						if(Filer.savePlot(plot)) {
							p.sendMessage(Plots.getPrefix()+ChatColor.GREEN+Translate.translate("plots.property.changed", type.getName(),Boolean.toString(val).toUpperCase()));
						}else {
							p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.property.errored", type.getName()));
						}
					}else {
						boolean val = con.isAllowed();
						p.sendMessage(Plots.getPrefix()+ChatColor.YELLOW+Translate.translate("plots.property.current", type.getName(),Boolean.toString(val).toUpperCase()));
					}
				}else {
					p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.property.not_yours"));
				}
			}
			,() -> {
				p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.property.no_plot"));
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
		if(!p.hasPermission("plots.get")) {
			return null;
		}
		if(args.length == 1) {
			String arg = args[0];
			List<String> list = new ArrayList<>();
			for(PropertyType type : PropertyType.values()) {
				// ADMIN_OVERRIDE is hidden from non-admins, and names are suggested in lowercase;
				// an empty argument matches every name left.
				if((type == PropertyType.ADMIN_OVERRIDE && !p.hasPermission("plots.admin"))) {
					continue;
				}
				if(type.toString().toLowerCase().startsWith(arg.toLowerCase())) {
					list.add(type.toString().toLowerCase());
				}
			}
			return list;
		}else if(args.length == 2) {
			String arg = args[1];
			List<String> list = new ArrayList<>();
			if("true".toLowerCase().startsWith(arg.toLowerCase())) {
				list.add("true");
			}
			if("false".toLowerCase().startsWith(arg.toLowerCase())) {
				list.add("false");
			}
			return list;
		}
		return null;
	}

}
