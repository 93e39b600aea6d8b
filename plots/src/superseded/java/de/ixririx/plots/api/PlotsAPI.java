package de.ixririx.plots.api;

import de.ixririx.plots.Area;
import de.ixririx.plots.Filer;
import de.ixririx.plots.Plot;
import de.ixririx.plots.PlotType;
import de.ixririx.plots.Plots;
import de.ixririx.plots.Version;
import de.ixririx.plots.util.StreamUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * The entry and no longer high level API of the Plots system
 * <p>
 * To receive an instance of the API use {@link #requestAccess(Plugin, Permission[])}
 * or {@link #getAccess(Plugin)}
 */
public final class PlotsAPI
{
	/**
	 * An enum for the {@link Permission}s, plugins can ask for during creation
	 */
	public static enum Permission
	{
		/** A permission for using functions related to new plots creation */
		CREATE_PLOTS,
		/** A permission for using functions related to the plots deletion process */
		REMOVE_PLOTS,
		/** A permission for using functions related to information listing for plots */
		LIST_PLOTS,
		/** Global permission for using functions related to managing any existing plot */
		MANAGE_PLOTS,
		/** A permission for using functions related to new area creation */
		@Deprecated(since = "1.16.2")
		CREATE_AREA,
		/** A permission for using functions related to the area deletion process */
		@Deprecated(since = "1.16.2")
		REMOVE_AREA,
		/** A permission for using functions related to information listing for all areas */
		@Deprecated(since = "1.16.2")
		LIST_AREA,
		/** Global permission for using functions related to managing any existing area */
		@Deprecated(since = "1.16.2")
		MANAGE_AREA;
		
		/** The predicate check behavior */
		private final Predicate<Permission> check = t -> t == this;
		
		/**
		 * Getter for the predicate that checks if the permission this
		 * permission represents is given by a other permission object.
		 * <p>
		 * The predicate will also return {@code true} if these permissions
		 * represent the same base permission
		 * 
		 * @return The predicate checking behavior of this permission
		 */
		protected final Predicate<Permission> getChecker() { return check; }
	}
	
	// Static global variables for the map of plugins that request the API
	private static final Map<Plugin, PlotsAPI> map = new HashMap<>();
	
	// Variables to represent the plugin and give it access to the methods
	private final Plugin plugin;
	/**
	 * Permissions are fixed when the instance is created and are never changed afterwards;
	 * hasPermission only reads this array.
	 */
	private final Permission[] perms;
	
	// The constructor of the class
	private PlotsAPI(final Plugin plugin, final Permission[] perms)
	{
		// Set the variables
		this.plugin = plugin;
		// This is always a fresh array from requestAccess, with no nulls and no duplicates. The
		// disable listener registered next removes this plugin's map entry. After that, isInvalid
		// turns true and stays true, so every checked method throws.
		this.perms = perms;
		// Setup a listener to remove this object on plots disable
		Plots.addDisableListener(() -> map.remove(plugin));
	}
	
	/**
	 * A method to check if the plugin has a special {@link Permission}
	 * for the API's usage
	 * 
	 * @param perm - The permission to check
	 * @return {@code true} if the plugin has the permission
	 */
	final synchronized boolean hasPermission(final Permission perm)
	{
		// Return if this permission is present
		return StreamUtil.createFrom(perms).anyMatch(perm.getChecker());
	}
	
	// Intern flag to determine if this access is still valid
	private boolean invalid = false;
	
	/**
	 * Getter for the invalid status of this AIPI (API instance). This invalid status can
	 * change from {@code false} to {@code true} in the runtime, as the AIPI will be made
	 * invalid if the Plots system is disabling, because the API cannot
	 * be used after the disabling and will no longer save internally this APIs.
	 * <p>
	 * This means it is essential to ensure that the status has not changed in between
	 * the operations. The method also implictly sets the status to invalid if the
	 * used API object was already removed from the static global map of accesses
	 * 
	 * @return {@code true} if the AIPI is invalid
	 */
	protected final boolean isInvalid()
	{
		// If the plugin is no longer in the mapping, we have no access
		// to the plots API and the AIPI is invalid
		if(!map.containsKey(plugin)) { invalid = true; }
		// Return the invalid flag
		return invalid;
	}
	
	/**
	 * The non-opened low-level API method for saving a area
	 * 
	 * @param plot - The wrapped plot to save
	 * @return {@code true} if the save operation was successful
	 */
	@Deprecated(since = "1.16.2")
	final synchronized boolean saveArea(final WrappedArea plot)
	{
		// Save the plot via the Filer of Plots
		return Filer.saveArea(plot.toArea());
	}
	
	/**
	 * The non-opened low-level API method for saving a plot
	 * 
	 * @param plot - The wrapped plot to save
	 * @return {@code true} if the save operation was successful
	 */
	final synchronized boolean savePlot(final WrappedPlot plot)
	{
		// Save the plot via the Filer of Plots
		return Filer.savePlot(plot.toPlot());
	}
	
	/**
	 * The low-level API method to delete a {@link Area} object from the
	 * underlying plot system
	 * 
	 * @param plot - The {@link Area} to delete
	 * @return {@code true} if the deletion was successful
	 * 
	 * @throws IllegalArgumentException
	 *             If the given {@link WrappedArea} is invalid
	 * @throws NullPointerException
	 *             If the given {@link WrappedArea} is {@code null}
	 * @throws IllegalStateException
	 *             If the plugin has no permission or the API access is no longer
	 *             valid (plugin disabled)
	 */
	@Deprecated(since = "1.16.1", forRemoval = true)
	public final synchronized boolean deleteArea(final WrappedArea plot)
	{
		// Fetch the predicted deprecated usage
		System.err.println("Warning: Deprecated method PlotsAPI.deleteArea() was called, please use the method " +
				"WrappedArea.delete() instead as this method will be removed in the future!");
		// Assert the status of the object
		if(isInvalid()) { throw new IllegalStateException("this API access is no longer valid"); }
		// Assert the permissions and preconditions
		if(!hasPermission(Permission.REMOVE_AREA)) { throw new IllegalStateException(
				"plugin has no API access for removing areas"); }
		// Validity and permission are checked before the null check. A caller without access
		// therefore gets IllegalStateException even for a null area.
		if(plot == null) { throw new NullPointerException("the area cannot be null"); }
		// A wrapper already marked invalid, by an earlier deletion or by the disable listener, is
		// rejected before the Filer is touched.
		if(plot.isInvalid()) { throw new IllegalArgumentException("the given area is invalid"); }
		// Delete and return the success
		if(Filer.removeArea(plot.toArea()))
		{
			// Set the wrapped plot as invalid cause it's no longer existent
			plot.setInvalid();
			// Only a successful removal invalidates the wrapper; from now on its getters throw.
			return true;
		}
		// A failed removal leaves the wrapper valid, so it can still be used.
		return false;
	}
	
	/**
	 * The low-level API method to list all active areas as a {@link Stream} on the server
	 * 
	 * @return A {@link Stream} of all existing {@link Area}s
	 * 
	 * @throws IllegalStateException
	 *          If the plugin has not the permission or the access is no longer valid
	 */
	@Deprecated(since = "1.16.2")
	public final synchronized Stream<WrappedArea> listAreas()
	{
		// Assert the status of the object
		if(isInvalid()) { throw new IllegalStateException("this API access is no longer valid"); }
		// Check for permissions
		if(!hasPermission(Permission.LIST_AREA)) { throw new IllegalStateException("plugin has no API access for " +
				"listing all areas"); }
		// Map them into a new collector
		return Filer.getAreas().collect(new Collector<Area, List<WrappedArea>, Stream<WrappedArea>>()
		{
			// A hand-written collector. It wraps each Area in a new WrappedArea and returns the
			// collected list as a stream. The whole source stream is consumed here, while this
			// instance's lock is held.
			@Override
			public Supplier<List<WrappedArea>> supplier() { return () -> new ArrayList<>(); }
			
			// WrappedArea.get maps a null area to null, so a null source element ends up as a null
			// list element.
			@Override
			public BiConsumer<List<WrappedArea>, Area> accumulator()
			{
				// Adds the wrapped area to the list
				return (list, plot) -> list.add(WrappedArea.get(PlotsAPI.this, plot));
			}
			
			// Only used when the source stream is parallel; it merges two partial lists.
			@Override
			public BinaryOperator<List<WrappedArea>> combiner()
			{
				// Adds the both lists together, in a new list again
				return (list1, list2) ->
				{
					// A new list is filled with list1 first and then list2, which keeps the
					// encounter order of the source.
					final List<WrappedArea> list = supplier().get();
					list1.forEach(plot -> list.add(plot));
					list2.forEach(plot -> list.add(plot));
					return list;
				};
			}
			
			// The list is complete when the finisher runs, so the returned stream shows the areas
			// as they were at call time.
			@Override
			public Function<List<WrappedArea>, Stream<WrappedArea>> finisher()
			{
				// Builds from the accumulated list a new stream
				return list -> StreamUtil.createFrom(list);
			}
			
			// With no characteristics the collector is neither CONCURRENT nor IDENTITY_FINISH, so
			// the finisher always runs and the encounter order is kept.
			@Override
			public Set<Characteristics> characteristics() { return Collections.emptySet(); }
		});
	}
	
	/**
	 * The low-level API method to get a area at a given {@link Location}
	 * 
	 * @param loc - The {@link Location} to get the area at
	 * @return A {@link Optional} with probably a {@link Area} at this position
	 * 
	 * @throws IllegalStateException
	 *             If the plugin has no permission or the API access is not valid
	 */
	@Deprecated(since = "1.16.2")
	public final synchronized Optional<WrappedArea> getAreaAt(final Location loc)
	{
		// Assert the status of the object
		if(isInvalid()) { throw new IllegalStateException("this API access is no longer valid"); }
		// Assert the permission
		if(!hasPermission(Permission.LIST_AREA)) { throw new IllegalStateException("plugin has no API access for " +
				"getting existing areas"); }
		// Get the area at the given location
		final Area p = Filer.getArea(loc);
		// Return the optional over it
		return Optional.ofNullable(WrappedArea.get(this, p));
	}
	
	/**
	 * The low-level API method to get a area at a given {@link Entity}'s position
	 * 
	 * @param e - The {@link Entity} to get the area at
	 * @return A {@link Optional} with probably a {@link Area} at this position
	 * 
	 * @throws IllegalStateException
	 *             If the plugin has no permission or the API access is not valid
	 */
	@Deprecated(since = "1.16.2")
	public final synchronized Optional<WrappedArea> getAreaAt(final Entity e)
	{
		// Map it to a own area getter (package level must not be checked again)
		return getAreaAt(e.getLocation());
	}
	
	/**
	 * The low-level API method to create a new {@link Area} object in the
	 * underlying plot system
	 * 
	 * @param name - The raw non-null name of the area
	 * @param first - The non-null first location
	 * @param second - The non-null second location
	 * @param w - The non-null plot world of the new area
	 * @return A {@link Optional} with the new {@link Area} object
	 * 
	 * @throws IllegalStateException
	 *             If the plugin has no permission or the access is no longer valid
	 * 
	 * @throws AreaAlreadyExistException
	 *           If a area already exists for the given name
	 * @throws NoPlotWorldException
	 *           If the world is no plot world
	 */
	@Deprecated(since = "1.16.1", forRemoval = false)
	public final synchronized Optional<WrappedArea> createArea(final String name, final Location first,
			final Location second, final World w) throws PlotsException
	{
		// Fetch the predicted deprecated usage
		System.err.println("Warning: Deprecated method PlotsAPI.createArea() was called, please use the class WrappedArea.Builder " +
				"instead as this method will be removed in the future!");
		// Assert the status of the object
		if(isInvalid()) { throw new IllegalStateException("this API access is no longer valid"); }
		// Assert the permissions and preconditions
		if(!hasPermission(Permission.CREATE_AREA)) { throw new IllegalStateException("plugin has no API access " +
				"for creating new areas"); }
		// The name check runs before the world check. A taken name is reported even when w is no
		// plot world.
		final Area p = Filer.getAreaGlobal(name);
		if(p != null) { throw new AreaAlreadyExistException(p); }
		// first and second are not null-checked; a null one throws NullPointerException at
		// getBlockX below.
		if(!Plots.config.isPlotWorld(w)) { throw new NoPlotWorldException(w); }
		// Correct the start XZ and end XZ
		int startX, startZ, endX, endZ;
		// The corners are normalized so that start <= end on each axis. For example, first (10,
		// -5) and second (3, 7) give startX 3, endX 10, startZ -5, endZ 7. Y is not used.
		if(first.getBlockX() > second.getBlockX()) { startX = second.getBlockX(); }
		else { startX = first.getBlockX(); }
		if(first.getBlockX() > second.getBlockX()) { endX = first.getBlockX(); }
		else { endX = second.getBlockX(); }
		if(first.getBlockZ() > second.getBlockZ()) { startZ = second.getBlockZ(); }
		else { startZ = first.getBlockZ(); }
		if(first.getBlockZ() > second.getBlockZ()) { endZ = first.getBlockZ(); }
		else { endZ = second.getBlockZ(); }
		// Create the new plot and immediately try to save it
		final Area area = new Area(name, startX, startZ, endX, endZ, w);
		// Area takes its bounds as startX, startZ, endX, endZ. A failed save gives an empty
		// Optional rather than an exception, and the new Area is then not returned.
		return Filer.saveArea(area) ? Optional.ofNullable(WrappedArea.get(this, area)) : Optional.empty();
	}
	
	/**
	 * The low-level API method to delete a {@link Plot} object from the
	 * underlying plot system
	 * 
	 * @param plot - The {@link Plot} to delete
	 * @return {@code true} if the deletion was successful
	 * 
	 * @throws IllegalArgumentException
	 *             If the given {@link WrappedPlot} is invalid
	 * @throws NullPointerException
	 *             If the given {@link WrappedPlot} is {@code null}
	 * @throws IllegalStateException
	 *             If the plugin has no permission or the API access is
	 *             no longer valid (plugin disabled)
	 */
	@Deprecated(since = "1.16.1", forRemoval = true)
	public final synchronized boolean deletePlot(final WrappedPlot plot)
	{
		// Fetch the predicted deprecated usage
		System.err.println("Warning: Deprecated method PlotsAPI.deletePlot() was called, please use the method " +
				"WrappedPlot.delete() instead as this method will be removed in the future!");
		// Assert the status of the object
		if(isInvalid()) { throw new IllegalStateException("this API access is no longer valid"); }
		// Assert the permissions and preconditions
		if(!hasPermission(Permission.REMOVE_PLOTS)) { throw new IllegalStateException(
				"plugin has no API access for removing plots"); }
		// As in deleteArea, the access and permission checks come before the null check.
		if(plot == null) { throw new NullPointerException("the plot cannot be null"); }
		// A wrapper already invalidated by a deletion or by a disable is rejected before the Filer
		// is touched.
		if(plot.isInvalid()) { throw new IllegalArgumentException("the given plot is invalid"); }
		// Delete and return the success
		if(Filer.removePlot(plot.toPlot()))
		{
			// Set the wrapped plot as invalid cause it's no longer existent
			plot.setInvalid();
			// Only a successful removal marks the wrapper invalid.
			return true;
		}
		// On failure the wrapper stays valid.
		return false;
	}
	
	/**
	 * The low-level API method to list all active plots as a {@link Stream} on the server
	 * 
	 * @return A {@link Stream} of all existing {@link Plot}s
	 * 
	 * @throws IllegalStateException
	 *             If the plugin has no permission or the access is no longer valid
	 */
	public final synchronized Stream<WrappedPlot> listPlots()
	{
		// Assert the status of the object
		if(isInvalid()) { throw new IllegalStateException("this API access is no longer valid"); }
		// Check for permissions
		if(!hasPermission(Permission.LIST_PLOTS)) { throw new IllegalStateException("plugin has no API access for " +
				"listing all plots"); }
		// Map them into a new collector
		return Filer.getPlotsGlobal().collect(new Collector<Plot, List<WrappedPlot>, Stream<WrappedPlot>>()
		{
			// This is the same collector as in listAreas, but it wraps each Plot in a WrappedPlot.
			// The same notes on order, null elements and the finisher apply.
			@Override
			public Supplier<List<WrappedPlot>> supplier() { return () -> new ArrayList<>(); }
			
			@Override
			public BiConsumer<List<WrappedPlot>, Plot> accumulator()
			{
				// Adds the wrapped plot to the list
				return (list, plot) -> list.add(WrappedPlot.get(PlotsAPI.this, plot));
			}
			
			@Override
			public BinaryOperator<List<WrappedPlot>> combiner()
			{
				// Adds the both lists together, in a new list again
				return (list1, list2) ->
				{
					final List<WrappedPlot> list = supplier().get();
					list1.forEach(plot -> list.add(plot));
					list2.forEach(plot -> list.add(plot));
					return list;
				};
			}
			
			@Override
			public Function<List<WrappedPlot>, Stream<WrappedPlot>> finisher()
			{
				// Builds from the accumulated list a new stream
				return list -> StreamUtil.createFrom(list);
			}
			
			@Override
			public Set<Characteristics> characteristics() { return Collections.emptySet(); }
		});
	}
	
	/**
	 * The low-level API method to get a {@link Plot} from a {@link OfflinePlayer} and
	 * his {@link PlotType}
	 * 
	 * @param p - The {@link OfflinePlayer} to get the plot of
	 * @param type - The non-null, non-{@code UNKNOWN} {@link PlotType} of the player
	 * @return A {@link Optional} over a probably existing {@link Plot}
	 * 
	 * @throws IllegalStateException
	 *             If the plugin has no permission or the API access is no longer valid
	 */
	public final synchronized Optional<WrappedPlot> getPlotFor(final OfflinePlayer p, final PlotType type)
	{
		// Assert the status of the object
		if(isInvalid()) { throw new IllegalStateException("this API access is no longer valid"); }
		// Check for correctness and permissions
		if(!hasPermission(Permission.LIST_PLOTS)) { throw new IllegalStateException("plugin has no API access for " +
				"getting existing plots"); }
		// Null arguments and UNKNOWN give an empty Optional rather than an exception, but only
		// after the access and permission checks have passed.
		if(p == null || type == null || type == PlotType.UNKNOWN) { return Optional.empty(); }
		// Map the elements and return the optional over the plot or empty
		return Filer.getPlotForPlayerGlobal(p, type).map(plot -> WrappedPlot.get(this, plot));
	}
	
	/**
	 * Same as {@link #getPlotFor(OfflinePlayer, PlotType)} but also checks the worlds
	 * 
	 * @param p - The {@link OfflinePlayer} to get the plot of
	 * @param type - The non-null, non-{@code UNKNOWN} {@link PlotType} of the player
	 * @param w - The non-null {@link World} to check the plot world
	 * @return A {@link Optional} over a probably existing {@link Plot}
	 * 
	 * @throws IllegalStateException
	 *             If the plugin has no permission or the API access is no longer valid
	 */
	public final synchronized Optional<WrappedPlot> getPlotFor(final OfflinePlayer p, final PlotType type, final World w)
	{
		// Check if the given world is invalid
		if(w == null) { return Optional.empty(); }
		// Get the plot for the given player and check the plot's world
		return getPlotFor(p, type).filter(plot -> plot.getWorld().getName().equalsIgnoreCase(w.getName()));
	}
	
	/**
	 * The low-level API method to convert a {@link String} representation of a
	 * plot type into the corresponding {@link PlotType} object. If no plot type with
	 * the given name or short can be found, {@link Optional#empty} will be returned
	 * 
	 * @param name - The name or short of the plot type enum
	 * @return The corresponding {@link Optional} over the {@link PlotType}
	 * 
	 * @throws IllegalStateException
	 *             If the API access is no longer valid
	 */
	public final synchronized Optional<PlotType> getType(final String name)
	{
		// Only validity is checked here; a plugin needs no Permission to resolve a type name.
		if(isInvalid()) { throw new IllegalStateException("this API access is no longer valid"); }
		// Return the result of the convert methods or an empty optional
		return name == null || name.length() == 0 || name.isBlank() ||
				name.equalsIgnoreCase(PlotType.UNKNOWN.toString()) ||
				name.equalsIgnoreCase(PlotType.UNKNOWN.getShort()) ?
				Optional.empty() : PlotType.getPlotTypeByName(name).or(() -> PlotType.getTypeByShort(name));
	}
	
	/**
	 * The low-level API method to get the installed current {@link Version} of the active
	 * plots system running on the server
	 * 
	 * @return The current version of Plots
	 */
	public final synchronized Optional<Version> getPlotsVersion()
	{
		// Return the version field of the Plots class, if this item is not null
		return Optional.ofNullable(Plots.VERSION);
	}
	
	/**
	 * The low-level API methods to get the current configuration of Plots as {@link Config}
	 * in a wrapped form with read-access to the wrapped config informations
	 * 
	 * @return The {@link Config} of the Plots system via a wrapped class
	 */
	public final synchronized WrappedConfig getConfig()
	{
		// Assert the status of the object
		if(isInvalid()) { throw new IllegalStateException("this API access is no longer valid"); }
		// Return a wrapped version of the config
		return new WrappedConfig(Plots.config);
	}
	
	/**
	 * The low-level API method to get a plot at a given {@link Location}
	 * 
	 * @param loc - The {@link Location} to get the plot at
	 * @return A {@link Optional} with probably a {@link Plot} at this position
	 * 
	 * @throws IllegalStateException
	 *             If the plugin has no permission or the API access is no longer valid
	 */
	public final synchronized Optional<WrappedPlot> getPlotAt(final Location loc)
	{
		// Assert the status of the object
		if(isInvalid()) { throw new IllegalStateException("this API access is no longer valid"); }
		// Assert the permission
		if(!hasPermission(Permission.LIST_PLOTS)) { throw new IllegalStateException("plugin has no API access for " +
				"getting existing plots"); }
		// Get the plot at the given location
		final Optional<Plot> p = Filer.getPlot(loc);
		// Return the optional over it
		return p.map(plot -> WrappedPlot.get(this, plot));
	}
	
	/**
	 * The low-level API method to get a plot at a given {@link Entity}'s position
	 * 
	 * @param e - The {@link Entity} to get the plot on
	 * @return A {@link Optional} with probably a {@link Plot} at this position
	 * 
	 * @throws IllegalStateException
	 *             If the plugin has no permission or the access is no longer valid
	 */
	public final synchronized Optional<WrappedPlot> getPlotAt(final Entity e)
	{
		// Map it to a own plot getter (package level must not be checked again)
		return getPlotAt(e.getLocation());
	}
	
	/**
	 * The low-level API method to create a new {@link Plot} object in the
	 * underlying plot system
	 * 
	 * @param name - The raw non-null name of the plot
	 * @param w - The non-null plot world of the new area
	 * @param type - The non-null {@link PlotType} object for the plot
	 * @param first - The non-null first location
	 * @param second - The non-null second location
	 * @param sign - The nullable sign position
	 * @return A {@link Optional} with the new {@link Plot} object
	 * 
	 * @throws IllegalStateException
	 *             If the plugin has no permission or the access is no longer valid
	 * 
	 * @throws PlotAlreadyExistException
	 *           If a plot already exists for the given name
	 * @throws NoPlotWorldException
	 *           If the world is no plot world
	 */
	@Deprecated(since = "1.16.1", forRemoval = true)
	public final synchronized Optional<WrappedPlot> createPlot(final String name, final World w, final PlotType type,
			final Location first, final Location second, @Nullable final Location sign) throws PlotsException
	{
		// Fetch the predicted deprecated usage
		System.err.println("Warning: Deprecated method PlotsAPI.createPlot() was called, please use the class WrappedPlot.Builder " +
				"instead as this method will be removed in the future!");
		// Assert the status of the object
		if(isInvalid()) { throw new IllegalStateException("this API access is no longer valid"); }
		// Assert the permissions and preconditions
		if(!hasPermission(Permission.CREATE_PLOTS)) { throw new IllegalStateException("plugin has no API access " +
				"for creating new plots"); }
		// The name check runs before the world check, so a taken name is reported even for a
		// non-plot world.
		final Plot p = Filer.getPlotGlobal(name).orElse(null);
		if(p != null) { throw new PlotAlreadyExistException(p); }
		// first and second are not null-checked; a null one throws NullPointerException at
		// getBlockX below.
		if(!Plots.config.isPlotWorld(w)) { throw new NoPlotWorldException(w); }
		// Correct the start XZ and end XZ
		int startX, startZ, endX, endZ;
		// Same normalization as in createArea. For example, first (4, 9) and second (-2, 1) give
		// startX -2, endX 4, startZ 1, endZ 9.
		if(first.getBlockX() > second.getBlockX()) { startX = second.getBlockX(); }
		else { startX = first.getBlockX(); }
		if(first.getBlockX() > second.getBlockX()) { endX = first.getBlockX(); }
		else { endX = second.getBlockX(); }
		if(first.getBlockZ() > second.getBlockZ()) { startZ = second.getBlockZ(); }
		else { startZ = first.getBlockZ(); }
		if(first.getBlockZ() > second.getBlockZ()) { endZ = first.getBlockZ(); }
		else { endZ = second.getBlockZ(); }
		// Create the new plot and immediately try to save it
		final Plot plot = new Plot(name, w, type, startX, endX, startZ, endZ, sign);
		// Plot takes its bounds as startX, endX, startZ, endZ, an order different from Area's. A
		// failed save gives an empty Optional.
		return Filer.savePlot(plot) ? Optional.ofNullable(WrappedPlot.get(this, plot)) : Optional.empty();
	}
	
	/**
	 * Variant for {@link #requestAccess(Plugin, Permission[])} where
	 * the access is requested if not given yet
	 * 
	 * @param plugin - The plugin asking for access
	 * @param perms - The permissions the plugin needs
	 * @return API access granted for the plugin
	 * 
	 * @throws IllegalStateException
	 *             See {@link #requestAccess(Plugin, Permission[])}
	 * @throws IllegalArgumentException
	 *             See {@link #requestAccess(Plugin, Permission[])}
	 * @throws IllegalAccessException
	 *             See {@link #requestAccess(Plugin, Permission[])}
	 */
	public static final synchronized PlotsAPI getOrRequestAccess(final Plugin plugin, final Permission[] perms)
	{
		// Any failure from getAccess falls back to requestAccess. requestAccess repeats the null,
		// disabled, blocked and self checks, so those cases still end in an exception, now thrown
		// by requestAccess.
		try { return getAccess(plugin); }
		catch(final Throwable t) { return requestAccess(plugin, perms); }
	}
	
	/**
	 * The static much-used entry point to request access to the no longer static
	 * API to manage plots without the default configuration. This method will
	 * create a new API access for a plugin
	 * 
	 * @param plugin - The plugin that request an API access
	 * @param perms - The {@link Permission}s the plugin need for a fully working system,
	 * 								can also be empty or {@code null}
	 * @return The new created PlotsAPI instance
	 * 
	 * @throws IllegalStateException
	 *        If a this plugin has already requested API access or is disabled
	 * @throws IllegalArgumentException
	 *        If the plugin is {@code null} or if the dummy {@code Plots} has requested access
	 *        (self access)
	 *        
	 * @throws IllegalAccessException
	 *          If API access is blocked by the config
	 */
	public static final synchronized PlotsAPI requestAccess(final Plugin plugin, final Permission[] perms)
	{
		// Performs some precondition and security tests
		if(plugin == null) { throw new IllegalArgumentException("requesting plugin cannot be null"); }
		// Checks run in this order: null, disabled, blocked config, self name, duplicate. A
		// blocked config is therefore reported before a duplicate request.
		if(!plugin.isEnabled()) { throw new IllegalStateException("requesting plugin cannot be disabled"); }
		if(Plots.config.isApiAccessBlocked()) { throw new IllegalAccessException("the API access was blocked in the config"); }
		// The name is compared ignoring case, so a plugin named "plots" in any case is refused.
		if(plugin.getName().equalsIgnoreCase("Plots")) { throw new IllegalArgumentException("requesting plugin cannot be 'Plots' itself"); }
		// There is one instance per plugin. The entry is only removed by the disable listener or
		// by getAccess on a null value, so a second request fails until then.
		if(map.containsKey(plugin)) { throw new IllegalStateException("plugin has already requested access to the API" +
				", please use getAccess() instead"); }
		// Fix the potential null permissions array
		Permission[] array = perms;
		// A null array is treated the same as an empty one.
		if(array == null) { array = new Permission[0]; }
		// Check the array for double entries and null entries / create the new list
		final List<Permission> list = new ArrayList<>();
		// Nulls are dropped and duplicates are kept once, in first-seen order. For example,
		// {LIST_PLOTS, null, LIST_PLOTS, CREATE_PLOTS} becomes {LIST_PLOTS, CREATE_PLOTS}. The
		// list never holds more than the eight constants.
		for(final Permission perm : array) { if(perm != null && !list.contains(perm)) { list.add(perm); } }
		// Warn, if there are no permissions
		if(list.isEmpty())
		{
			// An empty permission set is still registered. Such an instance can only use getType,
			// getPlotsVersion and getConfig, which check no Permission.
			Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "API Warning: Plugin '" + plugin.getName() +
					"' requested API access without any permission, this is allowed but won't give any access to the API methods!");
		}
		// Creates the new API access entity
		final PlotsAPI api = new PlotsAPI(plugin, list.toArray(new Permission[0]));
		// Puts it into the map
		map.put(plugin, api);
		// Returns it
		return api;
	}
	
	/**
	 * The static much-used entry point to get access to the no longer static API to
	 * manage plots without the default configuration.
	 * <p>
	 * The PlotsAPI instances will only be cached for plugins that already send a
	 * request to the Plots API
	 * 
	 * @param plugin - The plugin that request an API access, cannot be null
	 * @return The cached PlotsAPI instance for the plugin, if it exists
	 * 
	 * @throws IllegalArgumentException
	 *        If the plugin is {@code null} or if the dummy {@code Plots} is asking
	 *        for access (self cache pulling)
	 *        
	 * @throws IllegalAccessException
	 *          If API access is blocked by the config
	 */
	public static final synchronized PlotsAPI getAccess(final Plugin plugin)
	{
		// Performs some precondition tests
		if(plugin == null) { throw new IllegalArgumentException("plugin cannot be null"); }
		// These are the same gates as in requestAccess. A cached instance is refused while its
		// plugin is disabled or while the config blocks API access.
		if(!plugin.isEnabled()) { throw new IllegalStateException("plugin cannot be disabled"); }
		if(Plots.config.isApiAccessBlocked()) { throw new IllegalAccessException("the API access was blocked in the config"); }
		if(plugin.getName().equalsIgnoreCase("Plots")) { throw new IllegalArgumentException("plugin cannot be 'Plots' itself"); }
		// Unlike requestAccess, a missing entry is an error here; getOrRequestAccess relies on
		// this exception to fall back to a new request.
		if(!map.containsKey(plugin)) { throw new IllegalStateException("plugin has never requested access to the API" +
				", please use requestAccess() instead"); }
		// Get the api for the given plugin
		final PlotsAPI api = map.get(plugin);
		// Throw any exception on null tries, that should never happen
		if(api == null)
		{
			// Remove the wrong API access
			map.remove(plugin);
			// Throw the exception
			throw new IllegalStateException("the API access for the plugin was unexspectly null");
		}
		// Returns it
		return api;
	}
}
