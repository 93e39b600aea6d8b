/*
 * Sends a player a fixed list of usage lines for the plot subcommands, each built with the
 * lowercased alias; console senders get the in-game-only message instead and nothing else.
 */
package de.ixririx.plots.cmd;

import de.ixririx.plots.Plots;
import de.ixririx.plots.Translate;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class HelpCommand implements IExecutable {

	@Override
	public boolean onCommand(CommandSender sender, String[] args, String alias) {
		if (!(sender instanceof Player p)) {
			sender.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.ingame_only", null));
			return true;
		}
		// The alias is lowercased in every line, so typing /PLOTS help still prints /plots info.
		p.sendMessage(ChatColor.RED + "/" + alias.toLowerCase() + " info");
		p.sendMessage(ChatColor.RED + "/" + alias.toLowerCase() + " buy");
		p.sendMessage(ChatColor.RED + "/" + alias.toLowerCase() + " home <plot-type> || /" + alias.toLowerCase()
				+ " home <plot-type> <player>");
		p.sendMessage(ChatColor.RED + "/" + alias.toLowerCase() + " create <name> <plot-type>");
		p.sendMessage(ChatColor.RED + "/" + alias.toLowerCase() + " remove <name>");
		p.sendMessage(ChatColor.RED + "/" + alias.toLowerCase() + " update");
		p.sendMessage(ChatColor.RED + "/" + alias.toLowerCase() + " lock || /" + alias.toLowerCase()
				+ " lock <plot-type>");
		p.sendMessage(ChatColor.RED + "/" + alias.toLowerCase() + " unlock || /" + alias.toLowerCase()
				+ " unlock <plot-type>");
		return true;
	}

	/**
	 * Returns null for every sender and argument list, so this subcommand offers no completions of
	 * its own.
	 */
	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args) {
		return null;
	}

	@Override
	public String getCommand() {
		return "help";
	}

}
