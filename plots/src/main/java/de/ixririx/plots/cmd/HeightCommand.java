/*
 * Handles the height subcommand, which shows or changes the lower or upper Y bound kept in the
 * height controller of the plot the player stands on. onCommand runs a fixed chain of checks
 * before it reads any arguments: the sender must be a player, must have plots.create, height
 * control must be enabled in config, and the player must be in a plot world. onTabComplete repeats
 * the same chain and returns null when any check fails. A new bound is set on the controller, the
 * plot is saved through Filer, and the stored bound is read back before success is reported.
 */
package de.ixririx.plots.cmd;

import de.ixririx.plots.Filer;
import de.ixririx.plots.HeightController;
import de.ixririx.plots.Plots;
import de.ixririx.plots.Translate;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class HeightCommand implements IExecutable {

	@Override
	public String getCommand() {
		return "height";
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args, String alias) {
		if (!(sender instanceof Player p)) {
			sender.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.ingame_only"));
			return true;
		}
		if (!p.hasPermission("plots.create")) {
			p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_permission"));
			return true;
		}
		if (!Plots.config.isHeigthControllingEnabled()) {
			p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.not_enabled"));
			return true;
		}
		if (!Plots.config.isPlotWorld(p.getWorld())) {
			p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.create.wrong_world"));
			return true;
		}
		// With no arguments only the usage line is sent, and unlike the other replies it carries
		// no prefix.
		if (args.length < 1) {
			p.sendMessage(ChatColor.RED + "/" + alias + " height <minY/maxY> [y]");
		} else if (args.length >= 1) {
			String arg = args[0];
			// The subcommand name is matched ignoring case, so MINY works too; the plot is looked
			// up at the player's location, and if there is none the player gets no_plot_here.
			if (arg.equalsIgnoreCase("minY")) {
				Filer.getPlot(p.getLocation()).ifPresentOrElse(plot -> {
					HeightController con = plot.getHeightController();
					if (args.length >= 2) {
						String arg2 = args[1];
						try {
							int min = Integer.parseInt(arg2);
							// The new minimum must stay strictly below the current maximum: with
							// maxY 100, an input of 100 is refused and 99 is accepted; a refused
							// value changes and saves nothing.
							if (min >= con.getMaxY()) {
								p.sendMessage(Plots.getPrefix() + ChatColor.RED
										+ Translate.translate("plots.height.must_be_smaller",
												Integer.toString(con.getMaxY())));
								return;
							}
							con.setMinY(min);
							if (Filer.savePlot(plot)) {
								// The bound is read back after saving, so if the controller holds
								// a value other than the one asked for, the player gets the
								// generic height error instead of the success message.
								if (con.getMinY() == min) {
									p.sendMessage(Plots.getPrefix() + ChatColor.GREEN
											+ Translate.translate("plots.height.changed_min", Integer.toString(min)));
								} else {
									p.sendMessage(Plots.getPrefix() + ChatColor.RED
											+ Translate.translate("plots.height.error"));
								}
							} else {
								p.sendMessage(Plots.getPrefix() + ChatColor.RED
										+ Translate.translate("plots.owner_set_fail"));
							}
						} catch (NumberFormatException e) {
							// Reached for text that is not an int, such as 12a or a number beyond
							// int range; the raw text is echoed back in the message.
							p.sendMessage(Plots.getPrefix() + ChatColor.RED
									+ Translate.translate("plots.invalid_number", arg2));
						}
					} else {
						// With only the subcommand given, the current bound is shown and nothing
						// is saved.
						int min = con.getMinY();
						p.sendMessage(Plots.getPrefix() + ChatColor.YELLOW
								+ Translate.translate("plots.height.current_min", Integer.toString(min)));
					}
				}, () -> p.sendMessage(
						Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_plot_here")));
			} else if (arg.equalsIgnoreCase("maxY")) {
				Filer.getPlot(p.getLocation()).ifPresentOrElse(plot -> {
					HeightController con = plot.getHeightController();
					if (args.length >= 2) {
						String arg2 = args[1];
						try {
							int max = Integer.parseInt(arg2);
							// Mirrors the minY rule: the maximum must be strictly above the
							// current minimum, so with minY 10 the input 10 is refused and 11 is
							// accepted.
							if (max <= con.getMinY()) {
								p.sendMessage(Plots.getPrefix() + ChatColor.RED
										+ Translate.translate("plots.height.must_be_bigger",
												Integer.toString(con.getMinY())));
								return;
							}
							con.setMaxY(max);
							if (Filer.savePlot(plot)) {
								if (con.getMaxY() == max) {
									p.sendMessage(Plots.getPrefix() + ChatColor.GREEN
											+ Translate.translate("plots.height.changed_max", Integer.toString(max)));
								} else {
									p.sendMessage(Plots.getPrefix() + ChatColor.RED
											+ Translate.translate("plots.height.error"));
								}
							} else {
								p.sendMessage(Plots.getPrefix() + ChatColor.RED
										+ Translate.translate("plots.owner_set_fail"));
							}
						} catch (NumberFormatException e) {
							p.sendMessage(Plots.getPrefix() + ChatColor.RED
									+ Translate.translate("plots.invalid_number", arg2));
						}
					} else {
						int max = con.getMaxY();
						p.sendMessage(Plots.getPrefix() + ChatColor.YELLOW
								+ Translate.translate("plots.height.current_max", Integer.toString(max)));
					}
				}, () -> p.sendMessage(
						Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_plot_here")));
			} else {
				// Any first argument other than minY or maxY falls through to the usage line.
				p.sendMessage(ChatColor.RED + "/" + alias + " height <minY/maxY> [y]");
			}
		}
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args) {
		if (!(sender instanceof Player p)) {
			return null;
		}
		if (!p.hasPermission("plots.create")) {
			return null;
		}
		if (!Plots.config.isHeigthControllingEnabled()) {
			return null;
		}
		if (!Plots.config.isPlotWorld(p.getWorld())) {
			return null;
		}
		if (args.length == 1) {
			List<String> list = new ArrayList<>();
			String arg = args[0];
			// The prefix match ignores case, so an empty prefix or m offers both names, while mi
			// offers only minY.
			if ("minY".toLowerCase().startsWith(arg.toLowerCase())) {
				list.add("minY");
			}
			if ("maxY".toLowerCase().startsWith(arg.toLowerCase())) {
				list.add("maxY");
			}
			return list;
		} else if (args.length == 2) {
			List<String> list = new ArrayList<>();
			String arg = args[1];
			// The only value suggested is the player's own block Y, offered when it starts with
			// the typed text; at height 64, input 6 suggests 64.
			String y = Integer.toString(p.getLocation().getBlockY());
			if (y.toLowerCase().startsWith(arg.toLowerCase()))
				list.add(y);
			return list;
		}
		// Three or more arguments get null.
		return null;
	}

}
