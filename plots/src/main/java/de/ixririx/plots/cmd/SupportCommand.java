/*
 * Replies to the support subcommand: an in-game player gets a translated support label followed by
 * a fixed invite link, while any other sender gets the in-game-only message.
 */
package de.ixririx.plots.cmd;

import de.ixririx.plots.Plots;
import de.ixririx.plots.Translate;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class SupportCommand implements IExecutable{

	@Override
	public String getCommand() {
		return "support";
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args, String alias) {
		if(!(sender instanceof Player p)){
			sender.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.ingame_only", null));
			return true;
		}
		p.sendMessage(Plots.getPrefix()+ChatColor.YELLOW+Translate.translate("plots.support", null)+": "+"https://support.example/invite");
		return true;
	}

	/**
	 * No tab suggestions are built; null is returned for every argument.
	 */
	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args) {
		return null;
	}

}
