/*
 * Handles the reset subcommand, which restores a named plot's blocks from its stored snapshot.
 * onCommand runs a chain of guards (player sender, snapshots enabled in config, plots.clear
 * permission, a plot name argument, then a known plot type, a sign and no snapshot in progress)
 * and stops at the first failure with a translated message. The plot's admin-override property
 * then decides who may go on: when it is allowed, only holders of plots.admin or the plot's owner;
 * otherwise anyone who passed the guards. Each allowed path flags the plot as resetting while the
 * asynchronous block replacement runs. onTabComplete suggests plot names for the first argument.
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

public final class ResetCommand implements IExecutable{

	@Override
	public String getCommand() {
		return "reset";
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args, String alias) {
		if(!(sender instanceof Player p)){
			sender.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.ingame_only"));
			return true;
		}
		if(!Plots.config.arePlotSnapshotsEnabled()){
			p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.not_enabled"));
			return true;
		}
		if(!p.hasPermission("plots.clear")){
			p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.no_permission"));
			return true;
		}
		// Without a plot name only the usage line is sent, with no prefix; any arguments after the
		// name are ignored.
		if(args.length<1){
			p.sendMessage(ChatColor.RED+"/"+alias+" reset <name>");
		}else if(args.length>=1){
			final String name = args[0];
			// The name is looked up across all worlds via getPlotGlobal, and an unknown name ends
			// in the no_such_plot message.
			Filer.getPlotGlobal(name).ifPresentOrElse(plot->{
				if(plot.getPlotType()==PlotType.UNKNOWN){
					p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.unknown_type"));

					return;
				}
				if(plot.getSignLocation().isEmpty()){
					p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.no_sign"));

					return;
				}
				// A plot that isBeingSnapped is refused, so this command does not start a reset
				// while a snapshot of that plot is in progress.
				if(plot.isBeingSnapped()){
					p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.snapshot.being_snapped"));

					return;
				}
				// get() is called without a presence check, so the property lookup must yield a
				// value for every plot that reaches here. When the override is allowed, resets are
				// limited to admins and the owner; otherwise the plots.clear permission checked
				// above is enough.
				if(plot.getProperty(Plot.PropertyType.ADMIN_OVERRIDE).get().isAllowed()){
					if(p.hasPermission("plots.admin")){
						// hasSnapshotForPlot is checked first; if it passes but getSnapshotForPlot
						// then yields nothing, the faulty_snapshot message is sent instead.
						if(!Filer.hasSnapshotForPlot(plot)){
							p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.no_snapshot"));

							return;
						}
						Filer.getSnapshotForPlot(plot).ifPresentOrElse(snap->{
							// The start notice goes to the plot only if it is owned, while the
							// sender always gets it directly.
							if(plot.isOwned()){
								plot.broadcast(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.snapshot.reset_begin", plot.getPlotName()));

							}
							p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.snapshot.reset_begin", plot.getPlotName()));

							// The reset flag is set before replaceBlocks starts and cleared in
							// both the success and the failure callback, so it stays true exactly
							// while the replacement is pending.
							plot.setReset(true);
							snap.replaceBlocks(plot.getOrigin()).thenAccept(v->{
								plot.setReset(false);
								p.sendMessage(Plots.getPrefix()+ChatColor.GREEN+Translate.translate("plots.snapshot.reset_complete", plot.getPlotName()));

								plot.broadcast(Plots.getPrefix()+ChatColor.GREEN+Translate.translate("plots.snapshot.reset_complete", plot.getPlotName()));

							}).exceptionally(t->{
								// A failed replacement prints the stack trace, clears the flag and
								// reports reset_errored to sender and plot; returning null
								// completes the derived future normally.
								t.printStackTrace();
								plot.setReset(false);
								p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.snapshot.reset_errored", plot.getPlotName()));

								plot.broadcast(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.snapshot.reset_errored", plot.getPlotName()));

								return null;
							});
						}, ()->{
							p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.faulty_snapshot"));

						});
					}else{
						// For an unowned plot getOwnerUID yields null and equals returns false, so
						// a non-admin cannot reset it while the override is on.
						if(p.getUniqueId().equals(plot.getOwnerUID().orElse(null))){
							if(!Filer.hasSnapshotForPlot(plot)){
								p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.no_snapshot"));

								return;
							}
							Filer.getSnapshotForPlot(plot).ifPresentOrElse(snap->{
								if(plot.isOwned()){
									plot.broadcast(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.snapshot.reset_begin", plot.getPlotName()));

								}
								p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.snapshot.reset_begin", plot.getPlotName()));

								plot.setReset(true);
								snap.replaceBlocks(plot.getOrigin()).thenAccept(v->{
									plot.setReset(false);
									p.sendMessage(Plots.getPrefix()+ChatColor.GREEN+Translate.translate("plots.snapshot.reset_complete", plot.getPlotName()));

									plot.broadcast(Plots.getPrefix()+ChatColor.GREEN+Translate.translate("plots.snapshot.reset_complete", plot.getPlotName()));

								}).exceptionally(t->{
									t.printStackTrace();
									plot.setReset(false);
									p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.snapshot.reset_errored", plot.getPlotName()));

									plot.broadcast(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.snapshot.reset_errored", plot.getPlotName()));

									return null;
								});
							}, ()->{
								p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.faulty_snapshot"));

							});
						}else{
							// Refused users see the owner's name when one is known, otherwise the
							// generic locked message.
							plot.getOwnerName().ifPresentOrElse(s->{
								p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.locked", s));
								
							}, ()->{
								p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.locked_no_owner"));
								
							});
						}
					}
				}else{
					if(!Filer.hasSnapshotForPlot(plot)){
						p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.no_snapshot"));
						return;
					}
					Filer.getSnapshotForPlot(plot).ifPresentOrElse(snap->{
						if(plot.isOwned()){
							plot.broadcast(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.snapshot.reset_begin", plot.getPlotName()));

						}
						p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.snapshot.reset_begin", plot.getPlotName()));

						plot.setReset(true);
						snap.replaceBlocks(plot.getOrigin()).thenAccept(v->{
							plot.setReset(false);
							p.sendMessage(Plots.getPrefix()+ChatColor.GREEN+Translate.translate("plots.snapshot.reset_complete", plot.getPlotName()));

							plot.broadcast(Plots.getPrefix()+ChatColor.GREEN+Translate.translate("plots.snapshot.reset_complete", plot.getPlotName()));

						}).exceptionally(t->{
							t.printStackTrace();
							plot.setReset(false);
							p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.snapshot.reset_errored", plot.getPlotName()));

							plot.broadcast(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.snapshot.reset_errored", plot.getPlotName()));

							return null;
						});
					}, ()->{
						p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.faulty_snapshot"));

					});
				}

			}, ()->{
				p.sendMessage(Plots.getPrefix()+ChatColor.RED+Translate.translate("plots.no_such_plot"));

			});
		}
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args) {
		if(!(sender instanceof Player p)){
			return null;
		}
		if(!p.hasPermission("plots.clear")){
			return null;
		}
		// Only the first argument is completed, by case-insensitive prefix match over all plot
		// names; for example "Sp" matches both "spawn1" and "SPAWN2".
		if(args.length==1){
			final String arg = args[0];
			final List<String> list = new ArrayList<>();
			Filer.getPlotsGlobal().filter(t->{
				return t.getPlotName().toLowerCase().startsWith(arg.toLowerCase());
			}).forEach(plot->{
				list.add(plot.getPlotName());
			});
			return list;
		}
		return null;
	}

}
