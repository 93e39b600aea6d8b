/*
 * Handles the create subcommand. It requires a player with plots.create standing in a configured
 * plot world, validates the name with Plot.NAME_CHECKER and requires WorldEdit. It then hands the
 * name and the raw type text to Plots.WE_create. onTabComplete suggests lowercased plot type short
 * names for the second argument.
 */
package de.ixririx.plots.cmd;

import de.ixririx.plots.Plot;
import de.ixririx.plots.PlotType;
import de.ixririx.plots.Plots;
import de.ixririx.plots.Translate;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class CreateCommand implements IExecutable {

	@Override
	public String getCommand() {
		return "create";
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args, String alias) {
		if (!(sender instanceof Player)) {
			sender.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.ingame_only", null));
			return true;
		}
		Player player = (Player) sender;
		if (!player.hasPermission("plots.create")) {
			player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_permission", null));
			return true;
		}
		if (!Plots.config.isPlotWorld(player.getWorld())) {
			player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.create.wrong_world", null));
			return true;
		}
		// Name and type are both required; arguments beyond the second are ignored.
		if (args.length < 2) {
			player.sendMessage(ChatColor.RED + "/" + alias + " create <name> <plot-type>");
		} else if (args.length >= 2) {
			final String name = args[0];
			// The name is checked before WorldEdit availability, so a bad name is reported even
			// without WorldEdit.
			if (!Plot.NAME_CHECKER.test(name)) {
				player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.invalid_name", null));
				return true;
			}
			if (!Plots.isWorldEditLoaded()) {
				player.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_worldedit", null));
				return true;
			}
			final String type = args[1];
			// The type string is passed on unparsed, and the boolean from Plots.WE_create becomes
			// this command's return value.
			return Plots.WE_create(player, name, type);
		}
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args) {
		if (!(sender instanceof Player)) {
			return null;
		}
		// Only the type position is completed; the name is free text.
		if (args.length == 2) {
			String arg = args[1];
			List<String> list = new ArrayList<>();
			for (PlotType t : PlotType.getPlotTypes()) {
				if (t.getShort().toLowerCase().startsWith(arg.toLowerCase())) {
					list.add(t.getShort().toLowerCase());
				}
			}
			return list;
		}
		return null;
	}
}
