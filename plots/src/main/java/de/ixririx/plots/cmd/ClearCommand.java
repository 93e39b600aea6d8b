/*
 * Resets a named plot to unowned: it removes the owner and all members, refreshes the sign,
 * restores default properties, saves through Filer and tells former members who are online.
 * onCommand rejects plots of unknown type or without a sign, then decides who may reset. While the
 * plot's ADMIN_OVERRIDE property is not allowed, anyone who passed the plots.clear check may reset
 * it; otherwise only plots.admin holders or the plot's owner may. onTabComplete offers names of
 * owned plots.
 */
package de.ixririx.plots.cmd;

import de.ixririx.plots.Filer;
import de.ixririx.plots.Plot;
import de.ixririx.plots.PlotType;
import de.ixririx.plots.Plots;
import de.ixririx.plots.Translate;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class ClearCommand implements IExecutable {

	@Override
	public String getCommand() {
		return "clear";
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args, String alias) {
		if (!(sender instanceof Player)) {
			sender.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.ingame_only"));
			return true;
		}
		final Player player = (Player) sender;
		if (!player.hasPermission("plots.clear")) {
			player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_permission"));
			return true;
		}
		if (args.length < 1) {
			player.sendMessage(ChatColor.RED + "/" + alias + " clear <name>");
		} else if (args.length >= 1) {
			final String name = args[0];
			Filer.getPlotGlobal(name).ifPresentOrElse(plot -> {
				if (plot.getPlotType() == PlotType.UNKNOWN) {
					player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.unknown_type"));
					return;
				}
				// A null return and an empty Optional are both treated as no sign, and the plot is
				// left untouched.
				if (plot.getSignLocation() == null || !plot.getSignLocation().isPresent()) {
					player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_sign"));
					return;
				}
				// Without admin override the reset runs with no owner or admin check; the three
				// reset blocks below are identical and differ only in who reaches them.
				if (!plot.getProperty(Plot.PropertyType.ADMIN_OVERRIDE).get().isAllowed()) {
					// Member IDs are read before clearMembers runs, for the notification loop
					// after the save.
					final UUID[] ids = plot.getMembers();
					// updateSign runs after owner and members are cleared so it works from the
					// reset state; properties are reset last, just before saving.
					plot.setOwner(null);
					plot.clearMembers();
					plot.updateSign();
					plot.resetProperties();
					// The success message and member notifications come only after a successful
					// save; otherwise owner_set_fail is shown.
					if (Filer.savePlot(plot)) {
						player.sendMessage(Plots.getPrefix() + ChatColor.GREEN + Translate.translate("plots.reset"));
						for (UUID id : ids) {
							// Any error while looking up or messaging one member is swallowed, so
							// the remaining members are still notified.
							try {
								OfflinePlayer p = Bukkit.getOfflinePlayer(id);
								if (p.isOnline()) {
									p.getPlayer().sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.reset.other", plot.getPlotName()));
								}
							} catch (Throwable t) {
							}
						}
					} else {
						player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.owner_set_fail"));
					}
					return;
				}
				// Holders of plots.admin may reset a plot under admin override regardless of who
				// owns it.
				if (player.hasPermission("plots.admin")) {
					final UUID[] ids = plot.getMembers();
					plot.setOwner(null);
					plot.clearMembers();
					plot.updateSign();
					plot.resetProperties();
					if (Filer.savePlot(plot)) {
						player.sendMessage(Plots.getPrefix() + ChatColor.GREEN + Translate.translate("plots.reset"));
						for (UUID id : ids) {
							try {
								OfflinePlayer p = Bukkit.getOfflinePlayer(id);
								if (p.isOnline()) {
									p.getPlayer().sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.reset.other", plot.getPlotName()));
								}
							} catch (Throwable t) {
							}
						}
					} else {
						player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.owner_set_fail"));
					}
				} else {
					// Otherwise only the owner may reset; orElse(null) means an unowned plot never
					// matches, since equals(null) is false.
					if (player.getUniqueId().equals(plot.getOwnerUID().orElse(null))) {
						final UUID[] ids = plot.getMembers();
						plot.setOwner(null);
						plot.clearMembers();
						plot.updateSign();
						plot.resetProperties();
						if (Filer.savePlot(plot)) {
							player.sendMessage(Plots.getPrefix() + ChatColor.GREEN + Translate.translate("plots.reset"));
							for (UUID id : ids) {
								try {
									OfflinePlayer p = Bukkit.getOfflinePlayer(id);
									if (p.isOnline()) {
										p.getPlayer().sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.reset.other", plot.getPlotName()));
									}
								} catch (Throwable t) {
								}
							}
						} else {
							player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.owner_set_fail"));
						}
					} else {
						// The refusal names the owner when one is recorded, else a no-owner
						// message.
						plot.getOwnerName().ifPresentOrElse(s -> player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.locked", s)), () -> player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.locked_no_owner")));
					}
				}
			}, () -> {
				player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_such_plot"));
			});
		}
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args) {
		if (!(sender instanceof Player)) {
			return null;
		}
		Player player = (Player) sender;
		if (!player.hasPermission("plots.clear")) {
			return null;
		}
		if (args.length == 1) {
			final String arg = args[0];
			final List<String> list = new ArrayList<>();
			// Case-insensitive prefix match over every owned plot on the server; the sender need
			// not be the owner to see it suggested.
			Filer.getPlotsGlobal().filter(p -> p.isOwned() && p.getPlotName().toLowerCase().startsWith(arg.toLowerCase())).forEach(p -> {
				list.add(p.getPlotName());
			});
			return list;
		}
		return null;
	}

}
