package de.ixririx.plots.api;

import com.google.common.collect.Sets;

import de.ixririx.plots.Area;
import de.ixririx.plots.Filer;
import de.ixririx.plots.Plot;
import de.ixririx.plots.PlotType;
import de.ixririx.plots.Plots;
import de.ixririx.plots.Version;

import java.util.ArrayList;
import java.util.Arrays;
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
import java.util.stream.Collectors;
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
* <p>A class representing the API access for the Plots plugin.</p>
* 
* <p>It allows the user to grab a specific permission level for
* which the API access is allowed to use.</p>
* 
*/
public final class PlotsAPI {

	/**
	 * Each permission grants only itself. The checker is an identity test, so no permission
	 * implies another.
	 */
	public static enum Permission {

		/**
		* Allows the API to create new plots
		*/
		CREATE_PLOTS,

		/**
		* Allows the API to remove exsisting plots
		*/
		REMOVE_PLOTS,

		/**
		* Allows the API to get all plots
		*/
		LIST_PLOTS,

		/**
		* Allows the API to modify existing plots
		*/
		MANAGE_PLOTS,

		/**
		* Allows the API to create new areas<br>
		* @deprecated no more areas!
		*/
		@Deprecated(since = "1.16.2")
		CREATE_AREA,

		/**
		* Allows the API to remove exsisting area's<br>
		* @deprecated no more areas!
		*/
		@Deprecated(since = "1.16.2")
		REMOVE_AREA,

		/**
		* Allows the API to get all areas<br>
		* @deprecated no more areas!
		*/
		@Deprecated(since = "1.16.2")
		LIST_AREA,

		/**
		* Allows the API to modify Area's<br>
		* @deprecated no more area's!
		*/
		@Deprecated(since = "1.16.2")
		MANAGE_AREA;

		private final Predicate<PlotsAPI.Permission> check;

		private Permission() {
			this.check = t -> t == this;
		}

		protected final Predicate<PlotsAPI.Permission> getChecker() {
			return this.check;
		}

	}



	/**
	 * Holds one access per plugin instance. An entry is removed by the disable listener added in
	 * the constructor, or in getAccess when its value is null.
	 */
	private static final Map<Plugin, PlotsAPI> map = Collections.synchronizedMap(new HashMap<>());

	private final List<PlotsAPI.Permission> perms;
	private final Plugin plugin;


	private PlotsAPI(Plugin plugin, PlotsAPI.Permission[] perms) {
		this.plugin = plugin;
		// Duplicates are dropped and first-seen order is kept.
		this.perms = Arrays.asList(perms).stream().distinct().collect(Collectors.toList());
		// When Plots signals disable, this plugin's entry is removed. That is how an access later
		// reports itself invalid.
		Plots.addDisableListener(() -> map.remove(plugin));
	}


	/**
	* Returns wether the given permission matches any permission
	* of this API access
	* 
	*/
	synchronized final boolean hasPermission(PlotsAPI.Permission perm) {
		return this.perms.stream().anyMatch(perm.getChecker());
	}


	/**
	 * Once set, this flag never goes back to false on this instance.
	 */
	private boolean invalid = false;

	/**
	* Returns wether this API access is invalid
	* 
	*/
	protected final boolean isInvalid() {
		// Invalidity is found lazily at call time. The check looks only for an entry under this
		// plugin, not whether that entry is this instance.
		if(!map.containsKey(this.plugin)) {
			this.invalid = true;
		}
		return this.invalid;
	}


	/**
	* Saves the given area instance<br>
	* 
	* @return wether the area was saved successfully
	* 
	* @deprecated no more areas
	*/
	@Deprecated(since = "1.16.2")
	synchronized final boolean saveArea(WrappedArea area) {
		// Runs no validity or permission check of its own.
		return Filer.saveArea(area.toArea());
	}

	/**
	* Saves the given plots instance<br>
	* 
	* @return wether the plot was saved successfully
	* 
	*/
	synchronized final boolean savePlot(WrappedPlot plot) {
		return Filer.savePlot(plot.toPlot());
	}

	/**
	* Delete the given area instance<br>
	* !!!the area deleted will no longer be menaged by the API access of the plugin!!!
	* 
	* @return wether the area was deleted successfully
	* 
	* @deprecated use the method {@link WrappedArea#delete()} in the future.
	*/
	@Deprecated(since = "1.16.1", forRemoval = true)
	public final synchronized boolean deleteArea(WrappedArea area) {
		// The warning prints on every call, before any check. Checks run in order: access
		// validity, permission, null, then area validity.
		System.err.println("Warning: Deprecated method PlotsAPI.deleteArea() was called, please use the method WrappedArea.delete() instead as this method will be removed in the future!");
		if(this.isInvalid()) {
			throw new IllegalStateException("this API access is no longer valid");
		}
		if(!this.hasPermission(PlotsAPI.Permission.REMOVE_AREA)) {
			throw new IllegalStateException("plugin has no API access for removing areas");
		}
		if(area == null) {
			throw new NullPointerException("the area cannot be null");
		}
		if(area.isInvalid()) {
			throw new IllegalArgumentException("the given area is invalid");
		}
		// The wrapper is marked invalid only when removal succeeds. On false it stays usable.
		if(Filer.removeArea(area.toArea())) {
			area.setInvalid();
			return true;
		}
		return false;
	}

	/**
	* Return all current existing areas<br>
	* 
	* @return all existing areas
	* 
	* @deprecated no more areas
	*/
	@Deprecated(since = "1.16.2")
	public final synchronized Stream<WrappedArea> listAreas() {
		if(this.isInvalid()) {
			throw new IllegalStateException("this API access is no longer valid");
		}
		if(!this.hasPermission(PlotsAPI.Permission.LIST_AREA)) {
			throw new IllegalStateException("plugin has no API access for listing all areas");
		}
		// All areas are wrapped eagerly while this lock is held, then handed back as a parallel
		// stream. Characteristics are empty, so the finisher always runs. The combiner copies
		// list1 then list2 into a fresh list.
		return Filer.getAreas().collect(new Collector<Area, List<WrappedArea>, Stream<WrappedArea>>() {

			@Override
			public Supplier<List<WrappedArea>> supplier() {
				return () -> new ArrayList<>();
			}

			@Override
			public BiConsumer<List<WrappedArea>, Area> accumulator() {
				return (list, area) -> {
					list.add(WrappedArea.get(PlotsAPI.this, area));
				};
			}

			@Override
			public BinaryOperator<List<WrappedArea>> combiner() {
				return (list1, list2) -> {
					List<WrappedArea> list = this.supplier().get();
					list1.forEach(area -> list.add(area));
					list2.forEach(area -> list.add(area));
					return list;
				};
			}

			@Override
			public Function<List<WrappedArea>, Stream<WrappedArea>> finisher() {
				return list -> list.parallelStream();
			}

			@Override
			public Set<Collector.Characteristics> characteristics() {
				return Collections.emptySet();
			}

		});
	}
	
	/**
	* Get the area in which the given location is located in
	* 
	* @return the area (if present)
	* 
	* @deprecated no more areas
	*/
	@Deprecated(since = "1.16.2")
	public final synchronized Optional<WrappedArea> getAreaAt(Location loc) {
		if(this.isInvalid()) {
			throw new IllegalStateException("this API access is no longer valid");
		}
		if(!this.hasPermission(PlotsAPI.Permission.LIST_AREA)) {
			throw new IllegalStateException("plugin has no API access for getting existing areas");
		}
		// Empty when WrappedArea.get returns null for the looked-up area.
		return Optional.ofNullable(WrappedArea.get(this, Filer.getArea(loc)));
	}
	
	/**
	* Get the area in which the given entity is currently located
	* 
	* @return the area (if it exists)
	* 
	* @deprecated no more areas
	*/
	@Deprecated(since = "1.16.2")
	public final synchronized Optional<WrappedArea> getAreaAt(Entity e) {
		// A null entity throws NullPointerException before any access check.
		return this.getAreaAt(e.getLocation());
	}

	/**
	* Creates a new area with the given name and the two corners<br>
	* and the worlds as well as saves it<br>
	* 
	* @return the newly created area instance
	* 
	* @throws AreaAlreadyExistException if an area with the given name already exists
	* @throws NoPlotWorldException if the given world is no plot world
	* 
	* @deprecated use the class {@link WrappedArea.Builder} in the future.
	*/
	@Deprecated(since = "1.16.1", forRemoval = false)
	public final synchronized Optional<WrappedArea> createArea(String name, Location first, Location second, World w) throws PlotsException {
		System.err.println("Warning: Deprecated method PlotsAPI.createArea() was called, please use the class WrappedArea.Builder instead as this method will be removed in the future!");
		if(this.isInvalid()) {
			throw new IllegalStateException("this API access is no longer valid");
		}
		if(!this.hasPermission(PlotsAPI.Permission.CREATE_AREA)) {
			throw new IllegalStateException("plugin has no API access for creating new areas");
		}
		// Name clash is checked across all worlds, and before the world check. A duplicate name
		// throws AreaAlreadyExistException even for a non-plot world.
		Area existing = Filer.getAreaGlobal(name);
		if(existing != null) {
			throw new AreaAlreadyExistException(existing);
		}
		if(!Plots.config.isPlotWorld(w)) {
			throw new NoPlotWorldException(w);
		}
		
		// Orders the corners so start <= end on each axis. For example, first (10, -5) and second
		// (3, 7) give X 3..10 and Z -5..7. Y is ignored.
		int startX, endX, startZ, endZ;
		if(first.getBlockX() > second.getBlockX()) {
			startX = second.getBlockX();
		} else {
			startX = first.getBlockX();
		}
		if(first.getBlockX() > second.getBlockX()) {
			endX = first.getBlockX();
		} else {
			endX = second.getBlockX();
		}
		if(first.getBlockZ() > second.getBlockZ()) {
			startZ = second.getBlockZ();
		} else {
			startZ = first.getBlockZ();
		}
		if(first.getBlockZ() > second.getBlockZ()) {
			endZ = first.getBlockZ();
		} else {
			endZ = second.getBlockZ();
		}
		// Area takes startX, startZ, endX, endZ. Plot below takes startX, endX, startZ, endZ. Keep
		// the argument orders apart.
		Area area = new Area(name, startX, startZ, endX, endZ, w);
		// Empty when saving fails. The area object is then discarded.
		return Filer.saveArea(area) ? Optional.ofNullable(WrappedArea.get(this, area)) : Optional.empty();
	}

	/**
	* Delete the given plot instance<br>
	* !!!the plot deleted will no longer be menaged by the API access of the plugin!!!
	* 
	* @return wether the plot was deleted successfully
	* 
	* @deprecated use the method {@link WrappedPlot#delete()} in the future.
	*/
	@Deprecated(since = "1.16.1", forRemoval = true)
	public final synchronized boolean deletePlot(WrappedPlot plot) {
		System.err.println("Warning: Deprecated method PlotsAPI.deletePlot() was called, please use the method WrappedPlot.delete() instead as this method will be removed in the future!");
		if(this.isInvalid()) {
			throw new IllegalStateException("this API access is no longer valid");
		}
		if(!this.hasPermission(PlotsAPI.Permission.REMOVE_PLOTS)) {
			throw new IllegalStateException("plugin has no API access for removing plots");
		}
		if(plot == null) {
			throw new NullPointerException("the plot cannot be null");
		}
		if(plot.isInvalid()) {
			throw new IllegalArgumentException("the given plot is invalid");
		}
		// Same rule as for areas: invalidation only follows a successful removal.
		if(Filer.removePlot(plot.toPlot())) {
			plot.setInvalid();
			return true;
		}
		return false;
	}

	/**
	* Returns all current existing plots on the server<br>
	* 
	* @return all existing plots
	* 
	*/
	public final synchronized Stream<WrappedPlot> listPlots() {
		if(this.isInvalid()) {
			throw new IllegalStateException("this API access is no longer valid");
		}
		if(!this.hasPermission(PlotsAPI.Permission.LIST_PLOTS)) {
			throw new IllegalStateException("plugin has no API access for listing all plots");
		}
		// Same eager wrapping into a parallel stream as listAreas.
		return Filer.getPlotsGlobal().collect(new Collector<Plot, List<WrappedPlot>, Stream<WrappedPlot>>() {

			@Override
			public Supplier<List<WrappedPlot>> supplier() {
				return () -> new ArrayList<>();
			}

			@Override
			public BiConsumer<List<WrappedPlot>, Plot> accumulator() {
				return (list, plot) -> {
					list.add(WrappedPlot.get(PlotsAPI.this, plot));
				};
			}

			@Override
			public BinaryOperator<List<WrappedPlot>> combiner() {
				return (list1, list2) -> {
					List<WrappedPlot> list = this.supplier().get();
					list1.forEach(plot -> list.add(plot));
					list2.forEach(plot -> list.add(plot));
					return list;
				};
			}

			@Override
			public Function<List<WrappedPlot>, Stream<WrappedPlot>> finisher() {
				return list -> list.parallelStream();
			}

			@Override
			public Set<Collector.Characteristics> characteristics() {
				return Collections.emptySet();
			}

		});
	}

	/**
	* Returns all plots owned by the given player and of a specific type<br>
	* 
	* @return all plots found
	* 
	*/
	public final synchronized Stream<WrappedPlot> getPlotsFor(OfflinePlayer p, PlotType type) {
		if(this.isInvalid()) {
			throw new IllegalStateException("this API access is no longer valid");
		}
		if(!this.hasPermission(PlotsAPI.Permission.LIST_PLOTS)) {
			throw new IllegalStateException("plugin has no API access for getting existing plots");
		}
		// Runs after the access and permission checks, so those still throw. Null input or UNKNOWN
		// gives an empty stream, not an error.
		if(p == null || type == null || type == PlotType.UNKNOWN) {
			return Stream.empty();
		}
		return Filer.getPlotsForPlayerGlobal(p, type).map(plot -> WrappedPlot.get(this, plot));
	}

	/**
	* Returns all plots owned by the given player in the given world and of a specific type<br>
	* 
	* @return all plots found
	* 
	*/
	public final synchronized Stream<WrappedPlot> getPlotsFor(OfflinePlayer p, PlotType type, World w) {
		// A null world returns before any access or permission check.
		if(w == null) {
			return Stream.empty();
		}
		// Worlds are matched by name, ignoring case.
		return this.getPlotsFor(p, type).filter(plot -> plot.getWorld().getName().equalsIgnoreCase(w.getName()));
	}

	/**
	* Searches a plot type by the given string<br>
	* 
	* @return the plot type (if found)
	* 
	*/
	public final synchronized Optional<PlotType> getType(String name) {
		if(this.isInvalid()) {
			throw new IllegalStateException("this API access is no longer valid");
		}
		// UNKNOWN is refused by its full name and by its short form. A permission is not required,
		// only a valid access.
		if(name == null || name.isBlank()
		|| name.equalsIgnoreCase(PlotType.UNKNOWN.toString()) || name.equalsIgnoreCase(PlotType.UNKNOWN.getShort())) {
			return Optional.empty();
		}
		// The full name is tried first. The short form is only a fallback.
		return PlotType.getPlotTypeByName(name).or(() -> PlotType.getTypeByShort(name));
	}

	/**
	* Returns the plots plugin version of the current execution<br>
	* 
	* @return the plots version
	* 
	*/
	public final synchronized Optional<Version> getPlotsVersion() {
		// No validity check. This works even after the access is invalidated.
		return Optional.ofNullable(Plots.VERSION);
	}

	/**
	* Returns the wrapped config file of the server
	* 
	* @return the config file
	* 
	*/
	public final synchronized WrappedConfig getConfig() {
		if(this.isInvalid()) {
			throw new IllegalStateException("this API access is no longer valid");
		}
		// A new wrapper on each call. Only validity is checked, no permission.
		return new WrappedConfig(Plots.config);
	}

	/**
	* Gets the plot in which the given location is located in
	* 
	* @return the plot (if present)
	* 
	*/
	public final synchronized Optional<WrappedPlot> getPlotAt(Location loc) {
		if(this.isInvalid()) {
			throw new IllegalStateException("this API access is no longer valid");
		}
		if(!this.hasPermission(PlotsAPI.Permission.LIST_PLOTS)) {
			throw new IllegalStateException("plugin has no API access for getting existing plots");
		}
		return Filer.getPlot(loc).map(plot -> WrappedPlot.get(this, plot));
	}

	/**
	* Gets the plot in which the given entity is currently located
	* 
	* @return the plot (if it exists)
	* 
	*/
	public final synchronized Optional<WrappedPlot> getPlotAt(Entity e) {
		return this.getPlotAt(e.getLocation());
	}

	/**
	* Creates a new plot with the given arguments and saves it<br>
	* 
	* @return the newly created plot
	* 
	* @throws PlotAlreadyExistException if a plot with the given name is already existing
	* @throws NoPlotWorldException if the given world is no plot world
	* 
	* @deprecated use the class {@link WrappedPlot.Builder} in the future.
	*/
	@Deprecated(since = "1.16.1", forRemoval = true)
	public final synchronized Optional<WrappedPlot> createPlot(String name, World w, PlotType type, Location first, Location second, @Nullable Location sign) throws PlotsException {
		System.err.println("Warning: Deprecated method PlotsAPI.createPlot() was called, please use the class WrappedPlot.Builder instead as this method will be removed in the future!");
		if(this.isInvalid()) {
			throw new IllegalStateException("this API access is no longer valid");
		}
		if(!this.hasPermission(PlotsAPI.Permission.CREATE_PLOTS)) {
			throw new IllegalStateException("plugin has no API access for creating new plots");
		}
		// Name clash is checked across all worlds, before the world check.
		Plot p = Filer.getPlotGlobal(name).orElse(null);
		if(p != null) {
			throw new PlotAlreadyExistException(p);
		}
		if(!Plots.config.isPlotWorld(w)) {
			throw new NoPlotWorldException(w);
		}
		
		int startX, endX, startZ, endZ;
		if(first.getBlockX() > second.getBlockX()) {
			startX = second.getBlockX();
		} else {
			startX = first.getBlockX();
		}
		if(first.getBlockX() > second.getBlockX()) {
			endX = first.getBlockX();
		} else {
			endX = second.getBlockX();
		}
		if(first.getBlockZ() > second.getBlockZ()) {
			startZ = second.getBlockZ();
		} else {
			startZ = first.getBlockZ();
		}
		if(first.getBlockZ() > second.getBlockZ()) {
			endZ = first.getBlockZ();
		} else {
			endZ = second.getBlockZ();
		}
		// A null sign location is passed through unchanged.
		Plot plot = new Plot(name, w, type, startX, endX, startZ, endZ, sign);
		return Filer.savePlot(plot) ? Optional.ofNullable(WrappedPlot.get(this, plot)) : Optional.empty();
	}

	/**
	* Returns the requested API access for the given plugin, if present
	* with the given permissions. If this access is invalid or isn't present
	* a ne one will be created based on these settings
	* 
	* @return the API access (if possible)
	* 
	* @throws IllegalArgumentException if the requesting plugin is null or 'Plots' itself
	* @throws IllegalStateException if the requesting plugin is disabled
	* @throws IllegalAccessException if the API is blocked in the config
	* 
	*/
	public final static synchronized PlotsAPI getOrRequestAccess(Plugin plugin, PlotsAPI.Permission[] perms) throws IllegalAccessException {
		// Any failure from getAccess falls through to requestAccess, which then raises the real
		// error for null, disabled or blocked. When an access already exists, perms is ignored and
		// the existing permissions stay.
		try {
			return PlotsAPI.getAccess(plugin);
		} catch (Throwable t) {
			return PlotsAPI.requestAccess(plugin, perms);
		}
	}


	/**
	* Returns a new API access for the given plugin, if present and the
	* plugin isn't already listed
	* 
	* @return the API access (if possible)
	* 
	* @throws IllegalArgumentException if the requesting plugin is null or 'Plots' itself
	* @throws IllegalStateException if the requesting plugin is diabled or was already listed
	* @throws IllegalAccessException if the API is blocked in the config
	* 
	*/
	public final static synchronized PlotsAPI requestAccess(Plugin plugin, PlotsAPI.Permission[] perms) throws IllegalAccessException {
		if(plugin == null) {
			throw new IllegalArgumentException("requesting plugin cannot be null");
		}
		if(!plugin.isEnabled()) {
			throw new IllegalStateException("requesting plugin cannot be disabled");
		}
		if(Plots.config.isApiAccessBlocked()) {
			throw new IllegalAccessException("the API access was blocked in the config");
		}
		// The name is compared to "Plots" ignoring case, so any plugin with that name is refused.
		if(plugin.getName().equalsIgnoreCase("Plots")) {
			throw new IllegalArgumentException("requesting plugin cannot be 'Plots' itself");
		}
		// A plugin gets at most one access. A second request throws instead of merging
		// permissions.
		if(PlotsAPI.map.containsKey(plugin)) {
			throw new IllegalStateException("plugin has already requested access to the API, please use getAccess() instead");
		}
		// A null array means no permissions. Null entries and repeats are skipped. The set gives
		// no defined order.
		if(perms == null) {
			perms = new Permission[0];
		}
		Set<PlotsAPI.Permission> granted = Sets.newConcurrentHashSet();
		for(PlotsAPI.Permission perm : perms) {
			if(perm == null || granted.contains(perm)) {
				continue;
			}
			granted.add(perm);
		}
		// An empty permission set is accepted. The access can still use getType, getConfig and
		// getPlotsVersion.
		if(granted.isEmpty()) {
			Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "API Warning: Plugin '" + plugin.getName() + "' requested API access without any permission, this is allowed but won't give any access to the API methods!");
		}
		PlotsAPI api = new PlotsAPI(plugin, granted.toArray(new Permission[0]));
		// Registered only after construction, which has already added the disable listener.
		PlotsAPI.map.put(plugin, api);
		return api;
	}


	/**
	* Returns the API access for the given plugin, if present and the
	* plugin is already listed
	* 
	* @return the API access (if possible)
	* 
	* @throws IllegalArgumentException if the requesting plugin is null or 'Plots' itself
	* @throws IllegalStateException if the requesting plugin is diabled or wasn't already listed
	* @throws IllegalAccessException if the API is blocked in the config
	* 
	*/
	public final static synchronized PlotsAPI getAccess(Plugin plugin) throws IllegalAccessException {
		if(plugin == null) {
			throw new IllegalArgumentException("plugin cannot be null");
		}
		if(!plugin.isEnabled()) {
			throw new IllegalStateException("plugin cannot be disabled");
		}
		if(Plots.config.isApiAccessBlocked()) {
			throw new IllegalAccessException("the API access was blocked in the config");
		}
		if(plugin.getName().equalsIgnoreCase("Plots")) {
			throw new IllegalArgumentException("plugin cannot be 'Plots' itself");
		}
		if(!PlotsAPI.map.containsKey(plugin)) {
			throw new IllegalStateException("plugin has never requested access to the API, please use requestAccess() instead");
		}
		PlotsAPI api = PlotsAPI.map.get(plugin);
		// A null value is treated as a broken entry: it is removed so a later requestAccess can
		// succeed.
		if(api == null) {
			PlotsAPI.map.remove(plugin);
			throw new IllegalStateException("the API access for the plugin was unexspectly null");
		}
		return api;
	}


}
