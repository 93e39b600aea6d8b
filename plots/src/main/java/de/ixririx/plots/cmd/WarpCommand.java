/*
 * Handles the warp subcommand: after checking that the sender is a player with the get permission,
 * it resolves a plot type by short name, an owner by name and an optional world, then teleports
 * the sender beside the sign of the first matching plot. Every failed check sends a message and
 * stops. Tab completion walks the same argument order, suggesting online player names, then
 * lowercase type short names of owned plots, then plot world names in per-world mode.
 */
package de.ixririx.plots.cmd;

import de.ixririx.plots.Filer;
import de.ixririx.plots.PlotMode;
import de.ixririx.plots.PlotType;
import de.ixririx.plots.Plots;
import de.ixririx.plots.Translate;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Teleports the sender to the sign of a named player's plot of a given type.
 */
public final class WarpCommand implements IExecutable {

    @Override
    public String getCommand() {
        return "warp";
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
        // The world argument is shown only in per-world mode. For any other mode no usage line is
        // sent.
        if (args.length < 2) {
            if (Plots.config.getPlotMode() == PlotMode.WHOLE_SERVER) {
                p.sendMessage(Plots.getPrefix() + ChatColor.RED + "/" + alias + " warp <player> <plot-type>");
            } else if (Plots.config.getPlotMode() == PlotMode.PER_WORLD) {
                p.sendMessage(Plots.getPrefix() + ChatColor.RED + "/" + alias + " warp <player> <plot-type> <world>");
            }
        } else if (args.length >= 2) {
            final String name = args[0];
            final String type = args[1];
            // Stays null when no plot type's short name matches, which is reported below.
            PlotType t = null;
            // Any error while reading the plot types is reported the same way as an unknown type.
            try {
                for (final PlotType tt : PlotType.getPlotTypes()) {
                    // The type is matched by its short name, ignoring case, and the first match
                    // wins.
                    if (tt.getShort().equalsIgnoreCase(type)) {
                        t = tt;
                        break;
                    }
                }
            } catch (final Throwable e) {
                p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_plot_type"));
                return true;
            }
            if (t == null) {
                p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_plot_type"));
                return true;
            }
            final OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(name);
            if (offlinePlayer == null) {
                p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_player", name));
                return true;
            }
            // Only set when a third argument is given and names a loaded world.
            World w = null;
            // An unknown world name gives null, and then the sender's current world is used.
            if (args.length >= 3) {
                w = Bukkit.getWorld(args[2]);
            }
            // In whole-server mode the sender's world is still passed here. When the owner has
            // several plots of this type, only the first one the stream yields is used.
            Filer.getPlotsForPlayer(offlinePlayer, t, w != null ? w : p.getWorld()).findFirst().ifPresentOrElse(plot -> {
                // A plot without a sign gives no teleport target, so it is reported instead of
                // falling back to another plot of the same owner.
                if (plot.getSignLocation().isEmpty()) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_sign"));
                    return;
                }
                final Location loc = plot.getSignLocation().get();
                // Same block-centre shift as the tp command: 0.5 is added to X and Z, and Y is
                // kept.
                p.teleport(new Location(loc.getWorld(), loc.getX() + 0.5, loc.getY(), loc.getZ() + 0.5));
                p.sendMessage(Plots.getPrefix() + ChatColor.GREEN + Translate.translate("plots.teleport.other",
                        plot.getPlotName(), plot.getOwnerName().get()));
            }, () -> p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate
                    .translate("plots.player_has_no_plot", offlinePlayer.getName())));
        }
        // Every path returns true, including the one that only sends a usage line.
        return true;
    }

    @Override
    public List<String> onTabComplete(final CommandSender sender, final String[] args) {
        // Tab completion repeats the command's player and permission checks and returns null
        // rather than an empty list when either fails.
        if (!(sender instanceof final Player p)) {
            return null;
        }
        if (!p.hasPermission("plots.get")) {
            return null;
        }
        if (args.length == 1) {
            final String arg = args[0];
            final List<String> list = new ArrayList<>();
            // Only online players are suggested, though any player name is accepted when the
            // command runs.
            for (final Player otherPlayer : Bukkit.getOnlinePlayers()) {
                if (otherPlayer.getName().toLowerCase().startsWith(arg.toLowerCase())) {
                    list.add(otherPlayer.getName());
                }
            }
            return list;
        } else if (args.length == 2) {
            final String arg = args[1];
            final List<String> list = new ArrayList<>();
            (Plots.config.isPlotWorld(p.getWorld()) && Plots.config.getPlotMode() == PlotMode.PER_WORLD
                    ? Filer.getPlotsForWorld(p.getWorld())
                    : Filer.getPlotsGlobal())
                    .filter(t -> t.getPlotType().getShort().toLowerCase().startsWith(arg.toLowerCase()) && t.isOwned())
                    .forEach(plot -> {
                        final PlotType type = plot.getPlotType();
                        // Types are kept once by lowercase short name in order of first
                        // appearance. For example, owned plots of types Shop, shop and Farm with
                        // the argument s give just shop.
                        if (!list.contains(type.getShort().toLowerCase())) {
                            list.add(type.getShort().toLowerCase());
                        }
                    });
            return list;
        } else if (args.length == 3 && Plots.config.getPlotMode() == PlotMode.PER_WORLD) {
            final String arg = args[2];
            final List<String> list = new ArrayList<>();
            for (final World w : Bukkit.getWorlds()) {
                // Worlds that are not plot worlds are never suggested, though the command accepts
                // any loaded world name.
                if (Plots.config.isPlotWorld(w) && w.getName().toLowerCase().startsWith(arg.toLowerCase())) {
                    list.add(w.getName());
                }
            }
            return list;
        }
        // Any other argument count, or a third argument outside per-world mode, gets no
        // suggestions.
        return null;
    }

}
