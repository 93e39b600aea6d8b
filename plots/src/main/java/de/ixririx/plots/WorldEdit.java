/*
 * Creates plots and areas from a player's WorldEdit selection in a plot world, checking
 * permission, world, selection and name collisions, and reports each outcome to the player as a
 * translated message. setWorldEdit must run before create or createArea, since both read the
 * stored WorldEditPlugin. Plot creation does its overlap and name checks on an asynchronous task;
 * the static task field blocks a second creation while one runs, and each return path inside that
 * task clears it. Area creation runs synchronously on the calling thread.
 */
package de.ixririx.plots;

import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public final class WorldEdit {

	/**
	 * Stays null until setWorldEdit receives a WorldEditPlugin.
	 */
	private static WorldEditPlugin worldEdit;

	public static void setWorldEdit(Plugin plugin) {
		// Only the first WorldEditPlugin is kept; later calls and plugins of any other type are
		// ignored.
		if(worldEdit == null && plugin instanceof WorldEditPlugin) {
			worldEdit = (WorldEditPlugin) plugin;
		}
	}
	
	/**
	 * Non-null while a plot creation task runs; being static, it is shared by all players, so only
	 * one creation can run at a time server-wide.
	 */
	private static BukkitTask task = null;
	private static BukkitTask waiter = null;

	/**
	 * Creates a new rectangle-plot by a selection of the player. Starts the
	 * process of create a new plot.
	 * 
	 * @param p   Player
	 * @param name Name of the new rectangle. Will be checked before creation.
	 * @param typeShort Short name of the plot type
	 * @return true
	 */
	public static boolean create(Player p, String name, String typeShort) {
		if(p.hasPermission("plots.create")) {
			try {
				if(!Plots.config.isPlotWorld(p.getWorld())) {
					p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.create.wrong_world"));
					return true;
				}
				final LocalSession sess = worldEdit.getSession(p);
				
				// A session without a selection world is handled like an incomplete selection, so
				// the catch below sends the full_selection message.
				if(sess.getSelectionWorld() == null) {
					throw new IncompleteRegionException();
				}
				Region sel = sess.getSelection(sess.getSelectionWorld());
				
				
				if(sel != null) {
					if(task != null) {
						p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.creation_already_in_progress"));
						return true;
					}
					
					// 20 ticks per second times 30 gives 600 ticks, so the player is warned only
					// if creation is still running 30 seconds later.
					waiter = Bukkit.getScheduler().runTaskLaterAsynchronously(Plots.PLOTS, () -> {
						if(task != null) {
							p.sendMessage(Plots.getPrefix() + ChatColor.YELLOW + Translate.translate("plots.long_creation_time"));
						}
					}, 20L * 30L);
					
					task = Bukkit.getScheduler().runTaskAsynchronously(Plots.PLOTS, () -> {
						BlockVector3 first = sel.getMinimumPoint();
						BlockVector3 second = sel.getMaximumPoint();

						// Null means the overlap lookup failed; when the overcut check is
						// disabled, FALSE skips the lookup entirely.
						Boolean inUse = Plots.config.isOvercutCheckOnCreationDisabled() ? Boolean.FALSE : Filer.isAlreadyInUse(p.getWorld(), first.getBlockX(), first.getBlockZ(), second.getBlockX(), second.getBlockZ());
						if(inUse == null) {
							p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.error"));
							task = null;
							return;
						}
						
						if(inUse) {
							p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.create.overcut"));
							task = null;
							return;
						}
						
						PlotType type = null;
						try {
							// An exception while listing plot types leaves type null, which ends
							// in the no_plot_type message.
							for(PlotType to : PlotType.getPlotTypes()) {
								if(to.getShort().equalsIgnoreCase(typeShort)) {
									type = to;
									break;
								}
							}
						} catch(Throwable t) {}
						
						if(type != null && type != PlotType.UNKNOWN) {
							if(!Plot.NAME_CHECKER.test(name)) {
								p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.invalid_name"));
								task = null;
								return;
							}
							else if(Filer.getPlotGlobal(name).isPresent() && Filer.getPlotForWorld(name, p.getWorld()).isEmpty()) {
								p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.name_already_exists.other_world", name));
								task = null;
								return;
							}
							else if(Filer.getPlotGlobal(name).isPresent() && Filer.getPlotForWorld(name, p.getWorld()).isPresent()) {
								p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.name_already_exists", name));
								task = null;
								return;
							} else {
								// Coordinates are passed as min x, max x, min z, max z, an order
								// unlike the Area constructor below.
								Plot plot = new Plot(name, p.getWorld(), type, first.getBlockX(), second.getBlockX(), first.getBlockZ(), second.getBlockZ(), null);
								if(Filer.savePlot(plot)) {
									p.sendMessage(Plots.getPrefix() + ChatColor.GREEN + Translate.translate("plots.created", name));
								} else {
									// A failed save is reported to the player as an overlap.
									p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.create.overcut"));
								}
								task = null;
								return;
							}
						} else {
							p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_plot_type"));
							task = null;
							return;
						}
					});
				} else {
					p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.create.no_selection"));
					return true;
				}
			} catch(Throwable t) {
				t.printStackTrace();
				// The stack trace is printed for every throwable, including an incomplete
				// selection.
				if(t instanceof IncompleteRegionException) {
					p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.create.full_selection"));
					return true;
				}
				p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.error"));
				return true;
			}
			// Returns as soon as the task is scheduled; the outcome reaches the player only
			// through the task's messages.
			return true;
		} else {
			p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_permission"));
			return true;
		}
	}

	/**
	 * Creates a new area by the given area name and the players selection.
	 * Before the creation of the area, immediately check if there is already an
	 * area with that name on the current world.
	 * 
	 * @param p        Player
	 * @param areaName Name
	 * @return true
	 */
	public static boolean createArea(Player p, String areaName) {
		if(p.hasPermission("plots.area.create")) {
			if(!Plots.config.isPlotWorld(p.getWorld())) {
				p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.create.wrong_world"));
				return true;
			}
			
			// Check if the area exists
			if(Filer.getAreaGlobal(areaName) != null && Filer.getAreaWorld(areaName, p.getWorld()) != null) {
				p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.area.already_exists", areaName));
				return true;
			} else if(Filer.getAreaGlobal(areaName) != null && Filer.getAreaWorld(areaName, p.getWorld()) == null) {
				p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.area.already_exists.other_world", areaName));
				return true;
			}

			// Create area
			LocalSession ls = worldEdit.getSession(p);
			try {
				if(ls.getSelectionWorld() == null) {
					throw new IncompleteRegionException();
				}
				Region r = ls.getSelection(ls.getSelectionWorld());
				if(r != null) {
					// Calculating x and z
					BlockVector3 min = r.getMinimumPoint();
					BlockVector3 max = r.getMaximumPoint();

					// Takes min x, min z, max x, max z, then the world.
					Area area = new Area(areaName, min.getBlockX(), min.getBlockZ(), max.getBlockX(), max.getBlockZ(), p.getWorld());
					if(Filer.saveArea(area)) {
						p.sendMessage(Plots.getPrefix() + ChatColor.GREEN + Translate.translate("plots.area.created"));
					} else {
						p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.error"));
					}
				} else {
					// A null region reuses the incomplete-selection path and sends no_selection,
					// not the full_selection message that create sends.
					throw new IncompleteRegionException();
				}
			} catch(IncompleteRegionException e) {
				p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.create.no_selection"));
				return true;
			}
			return true;
		} else {
			p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_permission"));
			return true;
		}
	}

}
