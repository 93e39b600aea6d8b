/*
 * Handles the "tp" subcommand, which teleports a player to the sign of a named plot. onCommand
 * first rejects non-player senders and players lacking "plots.get", then looks up the first
 * argument with Filer.getPlotGlobal and moves the player beside that plot's sign. A missing plot
 * or a missing sign each get their own error message. onTabComplete applies the same two checks
 * and then suggests plot names matching the typed prefix.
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

public final class TpCommand implements IExecutable {

    @Override
    public String getCommand() {
        return "tp";
    }

    @Override
    public boolean onCommand(final CommandSender sender, final String[] args, final String alias) {
        if (!(sender instanceof final Player p)) {
            sender.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.ingame_only"));
            return true;
        }
        if (!p.hasPermission("plots.get")) {
            p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_permission"));
            return true;
        }
        // Without a plot name only the usage line is sent, and the method still returns true.
        if (args.length < 1) {
            p.sendMessage(Plots.getPrefix() + ChatColor.RED + "/" + alias + " tp <name>");
        } else if (args.length >= 1) {
            // Only the first argument is read, so any further arguments are ignored.
            final String arg = args[0];

            Filer.getPlotGlobal(arg).ifPresentOrElse(plot -> {
                final Optional<Location> opt = plot.getSignLocation();
                // A plot without a sign location has no teleport target, so the player stays put.
                if (opt.isEmpty()) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_sign"));
                    return;
                }
                final Location loc = opt.get();
                // Adding 0.5 to x and z puts the player at the centre of the sign's block rather
                // than its corner; a sign at x=10, z=-4 gives 10.5, -3.5, with y unchanged.
                p.teleport(new Location(loc.getWorld(), loc.getX() + 0.5, loc.getY(), loc.getZ() + 0.5));
                // Owned plots use the message that also names the owner; this expects getOwnerName
                // to hold a value whenever isOwned is true.
                if (plot.isOwned()) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.GREEN + Translate.translate("plots.teleport.other",
                            plot.getPlotName(), plot.getOwnerName().get()));
                } else {
                    p.sendMessage(Plots.getPrefix() + ChatColor.GREEN + Translate.translate("plots.teleport",
                            plot.getPlotName()));
                }
            }, () -> p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_such_plot")));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(final CommandSender sender, final String[] args) {
        if (!(sender instanceof final Player p)) {
            return null;
        }
        if (!p.hasPermission("plots.get")) {
            return null;
        }
        // Only the first argument is completed; other positions get null.
        if (args.length == 1) {
            final String arg = args[0];
            final List<String> list = new ArrayList<>();
            Filer.getPlotsGlobal().filter(new Predicate<Plot>() {

                @Override
                public boolean test(final Plot t) {
                    // Both sides are lowercased, so typing "sp" matches "SpawnPlot", and an empty
                    // prefix matches every plot.
                    return t.getPlotName().toLowerCase().startsWith(arg.toLowerCase());
                }

            }).forEach(plot -> list.add(plot.getPlotName()));
            return list;
        }
        return null;
    }

}
