/*
 * Handles the makesnapshot subcommand for in-game players. It checks the snapshot feature switch
 * and the plots.create permission, looks up the named plot through Filer, and refuses plots of
 * unknown type, without a sign or already being reset. When the plot's ADMIN_OVERRIDE property is
 * allowed, only a holder of plots.admin or the plot's owner may go on; otherwise any player who
 * passed the earlier checks may. Each accepted request marks the plot as being snapped and asks it
 * for a snapshot future. When the future completes, the flag is cleared and the snapshot is handed
 * to Filer.saveSnapshotForPlot. Tab completion offers plot names for the first argument under the
 * same permission.
 */
package de.ixririx.plots.cmd;

import de.ixririx.plots.Filer;
import de.ixririx.plots.Plot;
import de.ixririx.plots.PlotType;
import de.ixririx.plots.Plots;
import de.ixririx.plots.Translate;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Subcommand "makesnapshot": snapshots a named plot asynchronously and stores the result through
 * Filer.
 */
public final class MakeSnapshotCommand implements IExecutable {

    @Override
    public String getCommand() {
        return "makesnapshot";
    }

    @Override
    public boolean onCommand(final CommandSender sender, final String[] args, final String alias) {
        // Non-player senders are turned away first, because the later steps need a Player for the
        // permission checks, the owner UUID comparison and the delayed result messages.
        if (!(sender instanceof Player)) {
            sender.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.ingame_only"));
            return true;
        } else {
            // The player is captured by the lambdas below and still receives messages from them
            // after onCommand has returned.
            final Player p = (Player)sender;
            // The feature switch is checked before permission, so when snapshots are off every
            // player sees not_enabled.
            if (!Plots.config.arePlotSnapshotsEnabled()) {
                p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.not_enabled"));
                return true;
            } else if (!p.hasPermission("plots.create")) {
                p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_permission"));
                return true;
            } else {
                // A missing name only prints a usage line built from the alias the sender typed,
                // so alias plots gives /plots makesnapshot <name>. No lookup is made in that case.
                if (args.length < 1) {
                    p.sendMessage(ChatColor.RED + "/" + alias + " makesnapshot <name>");
                } else if (args.length >= 1) {
                    final String name = args[0];
                    // The name is looked up across all plots. An empty result falls through to the
                    // no_such_plot message in the second callback.
                    Filer.getPlotGlobal(name).ifPresentOrElse((plot) -> {
                        // These refusals run in order: unknown type, missing sign, reset in
                        // progress. Any one of them stops the snapshot before it starts.
                        if (plot.getPlotType() == PlotType.UNKNOWN) {
                            p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.unknown_type"));
                        } else if (plot.getSignLocation().isEmpty()) {
                            p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_sign"));
                        } else if (plot.isBeingReset()) {
                            p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_reset"));
                        } else if (plot.getProperty(Plot.PropertyType.ADMIN_OVERRIDE).get().isAllowed()) {
                            // With the override allowed, admin permission is checked before
                            // ownership, so an admin who also owns the plot takes this branch. A
                            // player who is neither admin nor owner reaches the locked message
                            // instead.
                            if (p.hasPermission("plots.admin")) {
                                p.sendMessage(Plots.getPrefix() + ChatColor.GREEN + Translate.translate("plots.snapshot.started", plot.getPlotName()));
                                // The snapshotting flag is set before creation starts and cleared
                                // in both the success and the exceptional callback.
                                plot.setBeingSnapped(true);
                                // createSnapshot yields an Optional future. An empty Optional
                                // means no snapshot was started, so the flag set just above is
                                // cleared again and not_enabled is sent.
                                plot.createSnapshot().ifPresentOrElse((future) -> {
                                    // This callback may run after onCommand has already returned,
                                    // so result messages arrive later.
                                    future.thenAccept((snapshot) -> {
                                        // The flag is cleared before the save is attempted, so the
                                        // plot is no longer marked as being snapped while Filer
                                        // writes the snapshot, and also when the save reports
                                        // failure.
                                        plot.setBeingSnapped(false);
                                        // The boolean from saveSnapshotForPlot alone decides
                                        // between the created and errored messages.
                                        if (Filer.saveSnapshotForPlot(plot, snapshot)) {
                                            p.sendMessage(Plots.getPrefix() + ChatColor.GREEN + Translate.translate("plots.snapshot.created"));
                                        } else {
                                            p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.errored"));
                                        }

                                    }).exceptionally((throwable) -> {
                                        // The stack trace goes to standard error, then the flag is
                                        // cleared as on success, so a failed creation does not
                                        // leave the plot marked as being snapped.
                                        throwable.printStackTrace();
                                        plot.setBeingSnapped(false);
                                        p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.creation_errored"));
                                        // Returning null only completes the recovered stage. The
                                        // resulting future is not kept or read here.
                                        return null;
                                    });
                                }, () -> {
                                    plot.setBeingSnapped(false);
                                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.not_enabled"));
                                });
                            } else if (p.getUniqueId().equals(plot.getOwnerUID().orElse(null))) {
                                // Ownership is a UUID comparison. For an ownerless plot orElse
                                // gives null, which never equals the player's UUID, so such a plot
                                // falls through to the locked_no_owner message.
                                p.sendMessage(Plots.getPrefix() + ChatColor.GREEN + Translate.translate("plots.snapshot.started", plot.getPlotName()));
                                plot.setBeingSnapped(true);
                                plot.createSnapshot().ifPresentOrElse((future) -> {
                                    future.thenAccept((snapshot) -> {
                                        plot.setBeingSnapped(false);
                                        if (Filer.saveSnapshotForPlot(plot, snapshot)) {
                                            p.sendMessage(Plots.getPrefix() + ChatColor.GREEN + Translate.translate("plots.snapshot.created"));
                                        } else {
                                            p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.errored"));
                                        }

                                    }).exceptionally((throwable) -> {
                                        throwable.printStackTrace();
                                        plot.setBeingSnapped(false);
                                        p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.creation_errored"));
                                        return null;
                                    });
                                }, () -> {
                                    plot.setBeingSnapped(false);
                                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.not_enabled"));
                                });
                            } else {
                                // The locked message names the owner when one is known, otherwise
                                // it uses the no-owner variant.
                                plot.getOwnerName().ifPresentOrElse((ownerName) -> {
                                    // The owner's name fills the placeholder in the plots.locked
                                    // text.
                                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.locked", ownerName));
                                }, () -> {
                                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.locked_no_owner"));
                                });
                            }
                        } else {
                            // Same start, save and error handling as the admin and owner branches,
                            // without the access check.
                            p.sendMessage(Plots.getPrefix() + ChatColor.GREEN + Translate.translate("plots.snapshot.started", plot.getPlotName()));
                            // Reached when ADMIN_OVERRIDE is not allowed. The started message has
                            // already gone out before createSnapshot is called, so when no future
                            // comes back the player sees started followed by not_enabled.
                            plot.setBeingSnapped(true);
                            plot.createSnapshot().ifPresentOrElse((future) -> {
                                future.thenAccept((snapshot) -> {
                                    plot.setBeingSnapped(false);
                                    if (Filer.saveSnapshotForPlot(plot, snapshot)) {
                                        p.sendMessage(Plots.getPrefix() + ChatColor.GREEN + Translate.translate("plots.snapshot.created"));
                                    } else {
                                        p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.errored"));
                                    }

                                }).exceptionally((throwable) -> {
                                    throwable.printStackTrace();
                                    plot.setBeingSnapped(false);
                                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.creation_errored"));
                                    return null;
                                });
                            }, () -> {
                                plot.setBeingSnapped(false);
                                p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.not_enabled"));
                            });
                        }

                    }, () -> {
                        // Only the lookup miss ends here. Every refusal inside the found branch
                        // sends its own message and starts nothing.
                        p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_such_plot"));
                    });
                }

                // Returns true as soon as the snapshot is started, whether or not it has finished.
                return true;
            }
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            return null;
        } else {
            Player p = (Player)sender;
            // Completion uses plots.create, the same permission that the command checks, so
            // players who cannot run the command get no suggestions.
            if (!p.hasPermission("plots.create")) {
                return null;
            } else {
                // Completion matches plot names by case-insensitive prefix, for the first argument
                // only.
                if (args.length == 1) {
                    String arg = args[0];
                    List<String> list = new ArrayList<>();
                    // For example, typing ab suggests plots named Abc and abd, but not xab,
                    // because the match is on the start of the lowercased name.
                    Filer.getPlotsGlobal().filter((plot) -> {
                        return plot.getPlotName().toLowerCase().startsWith(arg.toLowerCase());
                    }).forEach((plot) -> {
                        list.add(plot.getPlotName());
                    });
                    // An empty list means no plot name matched the typed prefix. Null is returned
                    // only for senders that are not players, players without the permission, and
                    // argument positions other than the first.
                    return list;
                } else {
                    return null;
                }
            }
        }
    }
}
