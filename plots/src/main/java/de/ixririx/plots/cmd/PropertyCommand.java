/*
 * Handles the "property" subcommand: a player reads or sets one boolean property of the plot they
 * stand on, and gets tab suggestions for property names and true/false. onCommand checks that the
 * sender is a player with "plots.get". It then looks up the plot and area at the player's location
 * through Filer, applies the access and admin-override checks, and parses the name into a
 * PropertyType. Finally it either reports the current value or sets it and saves the plot.
 * onTabComplete repeats the player and permission gates and hides ADMIN_OVERRIDE from players
 * without "plots.admin".
 */
package de.ixririx.plots.cmd;

import de.ixririx.plots.Area;
import de.ixririx.plots.Filer;
import de.ixririx.plots.Permissions;
import de.ixririx.plots.Plot.PropertyController;
import de.ixririx.plots.Plot.PropertyType;
import de.ixririx.plots.Plots;
import de.ixririx.plots.Translate;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class PropertyCommand implements IExecutable {

	@Override
	public String getCommand() {
		return "property";
	}

	@Override
	public boolean onCommand(final CommandSender sender, final String[] args, final String alias) {
		if (!(sender instanceof Player)) {
			sender.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.ingame_only"));
			return true;
		}
		final Player p = (Player) sender;
		if (!p.hasPermission("plots.get")) {
			p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_permission"));
			return true;
		}
		if (args.length < 1) {
			p.sendMessage(Plots.getPrefix() + ChatColor.RED + "/" + alias + " property <property> | /" + alias + " property <property> <true/false>");
		} else if (args.length >= 1) {
			final String name = args[0];
			Filer.getPlot(p.getLocation()).ifPresentOrElse(plot -> {
				final Area area = Filer.getArea(p.getLocation());
				// A player gets past this gate by holding the area's manage permission, or
				// "plots.world", or by owning the plot. An unowned plot outside any area therefore
				// refuses everyone without "plots.world".
				if (area == null || !p.hasPermission(Permissions.getAreaManagePermission(area))) {
					if (!p.hasPermission("plots.world")) {
						if (!plot.isOwned() || !plot.getOwnerUID().get().equals(p.getUniqueId())) {
							p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.property.not_yours"));
							return;
						}
					}
				}

				// Even a player who passed the gate above is stopped when they are not the owner
				// and the plot's ADMIN_OVERRIDE is allowed, unless they have "plots.admin". The
				// owner is never stopped by this check.
				if ((!plot.isOwned() || !plot.getOwnerUID().get().equals(p.getUniqueId())) && plot.getProperty(PropertyType.ADMIN_OVERRIDE).get().isAllowed() && !p.hasPermission("plots.admin")) {
					p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.property.protected"));
					return;
				}

				PropertyType type = null;
				// valueOf matches constant names exactly, so the input is upper-cased first. Any
				// name that still matches no constant throws, the catch leaves type null, and the
				// player gets "not_found".
				try {
					type = PropertyType.valueOf(name.toUpperCase());
				} catch (final Throwable e) {
				}
				if (type == null) {
					p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.property.not_found"));
					return;
				}
				final PropertyController con = plot.getProperty(type).get();
				// With a second argument the value is changed and saved; with only a name, the
				// current value is reported instead.
				if (args.length >= 2) {
					final String arg = args[1];
					// Changing ADMIN_OVERRIDE needs "plots.admin" even for the plot owner, so
					// owners can read it but not toggle it.
					if (type == PropertyType.ADMIN_OVERRIDE && !p.hasPermission("plots.admin")) {
						p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.property.no_perm"));
						return;
					}
					final boolean val;
					// Only "true" or "false" in any letter case is accepted; "yes" or "1" gets the
					// invalid-value message.
					if (arg.equalsIgnoreCase("true")) {
						val = true;
					} else if (arg.equalsIgnoreCase("false")) {
						val = false;
					} else {
						p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.property.invalid_val"));
						return;
					}
					if (val) {
						con.setAllowed();
					} else {
						con.setDenied();
					}
					// The controller was already changed above. A false result from savePlot only
					// changes which message is sent, and this method does not reset the value.
					if (Filer.savePlot(plot)) {
						// The value is shown upper-cased, e.g. Boolean.toString(true) becomes
						// "TRUE".
						p.sendMessage(Plots.getPrefix() + ChatColor.GREEN + Translate.translate("plots.property.changed", type.getName(), Boolean.toString(val).toUpperCase()));
					} else {
						p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.property.errored", type.getName()));
					}
				} else {
					p.sendMessage(Plots.getPrefix() + ChatColor.YELLOW + Translate.translate("plots.property.current", type.getName(), Boolean.toString(con.isAllowed()).toUpperCase()));
				}
			}, () -> {
				// Runs when Filer finds no plot at the player's location.
				p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.property.no_plot"));
			});
		}
		return true;
	}

	@Override
	public List<String> onTabComplete(final CommandSender sender, final String[] args) {
		if (!(sender instanceof Player)) {
			return null;
		}
		final Player p = (Player) sender;
		if (!p.hasPermission("plots.get")) {
			return null;
		}
		if (args.length == 1) {
			final String arg = args[0];
			final List<String> list = new ArrayList<>();

			// Offers each lowercase constant name whose start matches the typed text in any case,
			// e.g. "AD" offers "admin_override" to admins.
			for (final PropertyType type : PropertyType.values()) {
				if (type == PropertyType.ADMIN_OVERRIDE && !p.hasPermission("plots.admin")) {
					continue;
				}
				if (type.toString().toLowerCase().startsWith(arg.toLowerCase())) {
					list.add(type.toString().toLowerCase());
				}
			}
			return list;
		} else if (args.length == 2) {
			final String arg = args[1];
			final List<String> list = new ArrayList<>();
			// An empty second argument offers both words, since every string starts with "".
			if ("true".startsWith(arg.toLowerCase())) {
				list.add("true");
			}
			if ("false".startsWith(arg.toLowerCase())) {
				list.add("false");
			}
			return list;
		}
		// Past the second argument nothing is suggested.
		return new ArrayList<>();
	}

}
