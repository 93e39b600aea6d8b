/*
 * Handles the list subcommand, which a player with the plots.get permission can use. From all
 * plots it selects those the player owns or is a member of. The matches are collected first so
 * that an empty result yields a single no-list message; otherwise a header is sent, followed by
 * one line per plot. Each line shows the name in the type's colour, the type's short code or a red
 * star for errored plots, the player's role, and an errored tag where it applies. Tab completion
 * offers nothing.
 */
package de.ixririx.plots.cmd;

import de.ixririx.plots.Filer;
import de.ixririx.plots.Plot;
import de.ixririx.plots.Plots;
import de.ixririx.plots.Translate;

import java.util.List;
import java.util.function.Predicate;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class ListCommand implements IExecutable {

    @Override
    public String getCommand() {
        return "list";
    }

    @Override
    public boolean onCommand(final CommandSender sender, String[] args, String alias) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.ingame_only", null));
            return true;
        } else {
            final Player p = (Player)sender;
            if (!p.hasPermission("plots.get")) {
                p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_permission", null));
                return true;
            } else {
                // collected so it can be counted and then iterated
                List<Plot> plots = Filer.getPlotsGlobal().filter(new Predicate<Plot>() {
                    @Override
                    public boolean test(Plot plot) {
                        // An absent owner maps to null, so the UUID comparison is simply false for
                        // it and membership decides.
                        return p.getUniqueId().equals(plot.getOwnerUID().orElse(null)) || plot.isMember(p);
                    }
                }).toList();
                // Returning here means a player with no plots sees only the no-list message and no
                // header.
                if (plots.isEmpty()) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_list", null));
                    return true;
                } else {
                    p.sendMessage(Plots.getPrefix() + ChatColor.GRAY + Translate.translate("plots.list_of_plots", null) + ":");
                    plots.forEach((plot) -> {
                        // Ownership is checked before membership, so a player who is both owner
                        // and member is labelled owner.
                        if (p.getUniqueId().equals(plot.getOwnerUID().orElse(null))) {
                            // The line reads: prefix, then the coloured name, then "[code]", or
                            // "[*]" when the plot is errored, then "(role)", and finally a bold
                            // dark-red errored tag when the plot is errored.
                            p.sendMessage(Plots.getPrefix() + plot.getPlotType().getColor() + plot.getPlotName() + ChatColor.WHITE + "[" + (plot.isErrored() ? "" + ChatColor.DARK_RED + '*' : ChatColor.AQUA + plot.getPlotType().getShort()) + ChatColor.WHITE + "](" + ChatColor.GREEN + ChatColor.BOLD + Translate.translate("plots.owner", null) + ChatColor.WHITE + ")" + (plot.isErrored() ? ChatColor.DARK_RED + "" + ChatColor.BOLD + "[" + Translate.translate("plots.errored", null) + "]" : ""));
                        } else if (plot.isMember(p)) {
                            // Same layout as the owner line, but the role label is the yellow
                            // member text.
                            p.sendMessage(Plots.getPrefix() + plot.getPlotType().getColor() + plot.getPlotName() + ChatColor.WHITE + "[" + (plot.isErrored() ? "" + ChatColor.DARK_RED + '*' : ChatColor.AQUA + plot.getPlotType().getShort()) + ChatColor.WHITE + "](" + ChatColor.YELLOW + ChatColor.BOLD + Translate.translate("plots.member", null) + ChatColor.WHITE + ")" + (plot.isErrored() ? ChatColor.DARK_RED + "" + ChatColor.BOLD + "[" + Translate.translate("plots.errored", null) + "]" : ""));
                        } else {
                            p.sendMessage(Plots.getPrefix() + plot.getPlotType().getColor() + plot.getPlotName() + ChatColor.WHITE + "[" + (plot.isErrored() ? "" + ChatColor.DARK_RED + '*' : ChatColor.AQUA + plot.getPlotType().getShort()) + ChatColor.WHITE + "](" + ChatColor.GRAY + ChatColor.BOLD + Translate.translate("plots.unknown", null) + ChatColor.WHITE + ")" + (plot.isErrored() ? ChatColor.DARK_RED + "" + ChatColor.BOLD + "[" + Translate.translate("plots.errored", null) + "]" : ""));
                        }

                    });
                    return true;
                }
            }
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // This subcommand offers no completions and always returns null.
        return null;
    }
}
