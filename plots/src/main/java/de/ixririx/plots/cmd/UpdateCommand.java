/*
 * Handles the "update" subcommand, which rewrites plot signs for players with "plots.world". With
 * no argument it collects every plot that has a sign and starts a repeating scheduler task to
 * update them in batches. With a plot name it updates that single sign at once. The static task
 * reference blocks a second batch run while one is active, and the task clears it when it
 * finishes. Tab completion prefers the plot the player is standing in, then falls back to names of
 * plots that have signs.
 */
package de.ixririx.plots.cmd;

import com.google.common.collect.Sets;

import de.ixririx.plots.Filer;
import de.ixririx.plots.Plot;
import de.ixririx.plots.Plots;
import de.ixririx.plots.Translate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public final class UpdateCommand implements IExecutable {

    @Override
    public String getCommand() {
        return "update";
    }

    /**
     * Shared by all instances: it is null when no batch update is running, is set when the timer
     * is scheduled and is cleared by the timer itself once finished.
     */
    private static final AtomicReference<BukkitTask> task = new AtomicReference<>(null);

    @Override
    public boolean onCommand(final CommandSender sender, final String[] args, final String alias) {
        if (!(sender instanceof final Player p)) {
            sender.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.ingame_only"));
            return true;
        }
        if (!p.hasPermission("plots.world")) {
            p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_permission"));
            return true;
        }
        if (args.length == 0) {
            if (task.get() != null) {
                p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.update_in_progress"));
                return true;
            }
            // The list is a snapshot taken at start, so plots created during the run are not
            // updated.
            final List<Plot> plots = Filer.getPlotsGlobal().filter(t -> t.getSignLocation().isPresent())
                    .collect(Collectors.toList());
            if (plots.isEmpty()) {
                p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_plots"));
                return true;
            }
            // The iterator lives across timer runs, so each run continues where the previous one
            // stopped.
            final Iterator<Plot> iter = plots.iterator();
            // updates up to 30 signs every 40 ticks until all are done
            task.set(Bukkit.getScheduler().runTaskTimer(Plots.PLOTS, () -> {
                // With 75 signs, runs update 30, 30 and then 15. The third run finds the iterator
                // empty, reports and cancels. With exactly 60, the third run does no updates and
                // only finishes. The first run comes 40 ticks after the command.
                for (int i = 0; i < 30; i++) {
                    if (!iter.hasNext()) {
                        p.sendMessage(Plots.getPrefix() + ChatColor.GREEN + Translate.translate("plots.signs_updated"));
                        // The reference is cancelled and then set to null so a later "update" with
                        // no argument is accepted again.
                        task.get().cancel();
                        task.set(null);
                        return;
                    }
                    iter.next().updateSign();
                }
            }, 40L, 40L));
            // This is sent right after scheduling, before any sign has been updated.
            p.sendMessage(Plots.getPrefix() + ChatColor.YELLOW + Translate.translate("plots.update_started"));
        } else if (args.length >= 1) {
            final String arg = args[0];
            Filer.getPlotGlobal(arg).ifPresentOrElse(plot -> {
                plot.getSignLocation().ifPresentOrElse(loc -> {
                    plot.updateSign();
                    p.sendMessage(Plots.getPrefix() + ChatColor.GREEN + Translate.translate("plots.sign_updated",
                            plot.getPlotName()));
                }, () -> p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_sign")));
            }, () -> p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_such_plot")));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(final CommandSender sender, final String[] args) {
        if (!(sender instanceof final Player p)) {
            return null;
        }
        if (!p.hasPermission("plots.world")) {
            return null;
        }
        if (args.length == 1) {
            final String arg = args[0];
            // For an empty argument, the plot at the player's position is suggested alone; if the
            // player stands in no plot, the full name list below is used instead.
            if (arg.equalsIgnoreCase("")) {
                final List<String> list = new ArrayList<>();
                Filer.getPlot(p.getLocation()).ifPresent(plot -> list.add(plot.getPlotName()));
                if (!list.isEmpty()) {
                    return list;
                }
            }
            // The set drops duplicate plot names, and its iteration order, and thus the suggestion
            // order, is not defined.
            final Set<String> set = Sets.newConcurrentHashSet();
            Filer.getPlotsGlobal().filter(t -> t.getSignLocation().isPresent()).map(Plot::getPlotName)
                    .forEach(set::add);
            final List<String> list = new ArrayList<>();
            set.forEach(str -> {
                if (str.toLowerCase().startsWith(arg.toLowerCase())) {
                    list.add(str);
                }
            });
            return list;
        }
        return null;
    }

}
