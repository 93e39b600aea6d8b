/*
 * Handles the info subcommand. It checks that the sender is a player with plots.info, then looks
 * up a plot by the first argument across all plots. For a found plot it prints a framed summary of
 * owner, price, type, world and builders. A plot without a sign location gets only an error
 * message, and an unknown name gets a no-such-plot message. Tab completion offers plot names that
 * start with the typed text, ignoring case.
 */
package de.ixririx.plots.cmd;

import de.ixririx.plots.Filer;
import de.ixririx.plots.Plot;
import de.ixririx.plots.PlotType;
import de.ixririx.plots.Plots;
import de.ixririx.plots.Translate;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class InfoCommand implements IExecutable {

    @Override
    public String getCommand() {
        return "info";
    }

    @Override
    public boolean onCommand(final CommandSender sender, final String[] args, final String alias) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.ingame_only"));
            return true;
        }
        final Player p = (Player)sender;
        if (!p.hasPermission("plots.info")) {
            p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_permission"));
            return true;
        }
        // Only args[0] is read as the plot name, and any extra arguments are ignored.
        if (args.length < 1) {
            p.sendMessage(ChatColor.RED + "/" + alias + " info <name>");
        } else if (args.length >= 1) {
            final String plotName = args[0];
            // The lookup spans every plot rather than one world. The first lambda handles a found
            // plot and the second handles an unknown name.
            Filer.getPlotGlobal(plotName).ifPresentOrElse((plot) -> {
                // A plot with no sign location is reported as an error, and none of its details
                // are printed.
                if (plot.getSignLocation().isEmpty()) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_sign"));
                } else {
                    final PlotType type = plot.getPlotType();
                    final String name = plot.getPlotName();
                    final String owner = plot.getOwnerName().orElse(null);
                    p.sendMessage(ChatColor.GOLD + "-------- " + ChatColor.GREEN + name + ChatColor.GOLD + " ----------");
                    // Public and sandbox types show the public-plots label. Otherwise a known
                    // owner name is shown with its UUID in brackets, or with the unknown label if
                    // there is no UUID. A UUID whose name cannot be resolved shows a red
                    // unknown/no-player marker, and a plot with neither name nor UUID shows a red
                    // dash.
                    p.sendMessage(ChatColor.GOLD + Translate.translate("plots.info.owner") + ": " + ChatColor.RESET + (!type.isPublic() && !type.isSandbox() ? (owner != null ? owner + " (" + (plot.getOwnerUID().isPresent() ? plot.getOwnerUID().get().toString() : Translate.translate("plots.info.unknown")) + ")" : (!plot.getOwnerName().isPresent() && plot.getOwnerUID().isPresent() ? ChatColor.RED + "* " + Translate.translate("plots.info.unknown") + " * (" + ChatColor.BOLD + Translate.translate("plots.info.no_player") + ChatColor.RED + ")" : ChatColor.RED + "-")) : ChatColor.RED + Translate.translate("plots.public_plots")));
                    // The price line appears only when pricing is enabled in the config.
                    if (Plots.config.isPricingEnabled()) {
                        String formated = Plots.ECO_format(plot.getPlotPrice()).get();
                        // If the formatter yields null, the raw double is shown instead, e.g.
                        // 250.0.
                        if (formated == null) {
                            formated = Double.toString(plot.getPlotPrice());
                        }

                        // With priceless plots blocked, a zero or negative price reads as not
                        // buyable; otherwise it reads as free. Any positive price shows the
                        // formatted amount.
                        p.sendMessage(ChatColor.GOLD + Translate.translate("plots.info.price") + ": " + (Plots.config.arePlotsWithoutPriceBlocked() && plot.getPlotPrice() <= 0.0D ? ChatColor.RED + Translate.translate("plots.info.not_buyable") : (plot.getPlotPrice() <= 0.0D ? ChatColor.GREEN + Translate.translate("plots.info.price_free") : ChatColor.AQUA + formated)));
                    }

                    // The UNKNOWN type prints a bold red error label instead of the type name.
                    p.sendMessage(ChatColor.GOLD + Translate.translate("plots.info.type") + ": " + (type != PlotType.UNKNOWN ? type.getColor() + type.toString() : ChatColor.RED + "" + ChatColor.BOLD + Translate.translate("plots.info.error")));
                    p.sendMessage(ChatColor.GOLD + Translate.translate("plots.info.world") + ": " + ChatColor.AQUA + plot.getWorld().getName());
                    String members;
                    // Public and sandbox plots list no builders, matching the owner line above.
                    if (!type.isPublic() && !type.isSandbox()) {
                        members = "";
                        UUID[] list = plot.getMembers();
                        if (list.length != 0) {
                            for(int i = 0; i < list.length; ++i) {
                                UUID uid = list[i];
                                OfflinePlayer op = Bukkit.getOfflinePlayer(uid);
                                // A separator follows every name except the last, so members a, b
                                // and c print as "a, b, c".
                                if (i == list.length - 1) {
                                    members = members + op.getName();
                                } else {
                                    members = members + op.getName() + ", ";
                                }
                            }
                        } else {
                            members = ChatColor.RED + "-";
                        }
                    } else {
                        members = ChatColor.RED + Translate.translate("plots.public_plots");
                    }

                    p.sendMessage(ChatColor.GOLD + Translate.translate("plots.info.builders") + ": " + members);
                    // footer line matches the length of the uncoloured header
                    String header = "-------- " + name + " ----------";
                    String s = "";

                    // For plot "Spawn" the header is 9 + 5 + 11 = 25 characters long, so the
                    // footer is 25 dashes.
                    for(int i = 0; i < header.length(); ++i) {
                        s = s + "-";
                    }

                    p.sendMessage(ChatColor.GOLD + s);
                }

            }, () -> {
                p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_such_plot"));
            });
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // Non-players, and players without plots.info, get null instead of a list of suggestions.
        if (!(sender instanceof Player)) {
            return null;
        } else {
            Player p = (Player)sender;
            if (!p.hasPermission("plots.info")) {
                return null;
            } else {
                // Only the first argument is completed. Both sides are lowercased, so "sp" matches
                // "Spawn" and "SPAWN2".
                if (args.length == 1) {
                    String arg = args[0];
                    List<String> list = new ArrayList<>();
                    Filer.getPlotsGlobal().filter(new Predicate<Plot>() {
                        @Override
                        public boolean test(Plot plot) {
                            return plot.getPlotName().toLowerCase().startsWith(arg.toLowerCase());
                        }
                    }).forEach((plot) -> {
                        list.add(plot.getPlotName());
                    });
                    return list;
                } else {
                    return null;
                }
            }
        }
    }
}
