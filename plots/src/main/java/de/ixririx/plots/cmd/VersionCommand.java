/*
 * Handles the "version" subcommand by sending any sender, console included, the translated message
 * carrying Plots.VERSION. It checks no permission, takes no arguments and offers no tab
 * completion.
 */
package de.ixririx.plots.cmd;

import de.ixririx.plots.Plots;
import de.ixririx.plots.Translate;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public final class VersionCommand implements IExecutable {

    @Override
    public String getCommand() {
        return "version";
    }

    @Override
    public boolean onCommand(final CommandSender sender, final String[] args, final String alias) {
        sender.sendMessage(Plots.getPrefix() + ChatColor.YELLOW
                + Translate.translate("plots.current_version", Plots.VERSION.toString()));
        return true;
    }

    @Override
    public List<String> onTabComplete(final CommandSender sender, final String[] args) {
        return null;
    }

}
