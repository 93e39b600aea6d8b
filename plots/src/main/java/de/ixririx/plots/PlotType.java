package de.ixririx.plots;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.bukkit.ChatColor;
import org.bukkit.permissions.Permission;

/**
 * Type of plot.<br>
 * New plot types are created with the constructor, which registers them automatically (except the unknown plot type).<br>
 * The short name is the first char of the name. So all names must have different first chars and also names have to be unique.
 *
 */
public final class PlotType {
	
	/**
	 * Placeholder plot type, which is never registered.
	 */
	@Deprecated
	public static final PlotType UNKNOWN = new PlotType("unknown", ChatColor.GRAY, 0);
	
	private static final List<PlotType> types = new ArrayList<>();
	// next TYPE_ID to hand out; no initializer: UNKNOWN is created before this field would be initialized
	private static long nextTypeId;
	/**
	 * This is the only field equals compares. UNKNOWN gets 0 and the first constructed named type
	 * gets 1.
	 */
	private final long TYPE_ID;
	
	private final String name;
	private final ChatColor color;
	private final String shortName;
	private final Permission perm;
	private final int maxCount;
	
	/**
	 * Matching ignores case, so "S" finds a type whose short name is "s".
	 */
	public static final Optional<PlotType> getTypeByShort(String shortName) {
		synchronized(types) {
			for (PlotType type : types) {
				if (type == UNKNOWN) {
					continue;
				}
				if (type.shortName.equalsIgnoreCase(shortName)) {
					return Optional.ofNullable(type);
				}
			}
		}
		return Optional.empty();
	}
	
	private static final void registerType(PlotType type) {
		if (type == null) {
			throw new NullPointerException("plot type cannot be null");
		}
		if (type.color == null) {
			throw new IllegalArgumentException("plot color cannot be null");
		}
		if (type.perm == null) {
			throw new IllegalArgumentException("plot permission cannot be null");
		}
		if (type.name == null || type.name.length() == 0) {
			throw new IllegalArgumentException("plot name cannot be null or empty");
		}
		if (type.shortName == null || type.shortName.length() != 1) {
			throw new IllegalArgumentException("plot short name cannot be null or larger/smaller than 1 character");
		}
		// The duplicate check and the add share one lock, so two concurrent registrations cannot
		// both pass the check.
		synchronized(types) {
			for (PlotType t : types) {
				//type with same name, short name or permission may never be registered
				if (type.name.equalsIgnoreCase(t.name) || type.perm.equals(t.perm) || type.shortName.equalsIgnoreCase(t.shortName)) {
					throw new IllegalStateException("plot type with same name, permission or short name is already registered");
				}
			}
			types.add(type);
		}
	}

	/**
	 * Creates and registers a new plot type with given display name, color of display and maximum of plots the player can own.
	 * @param name Display name of plot type. The first character of the name must be different to the first characters of all other plot types. All plot types also must have unique names.
	 * @param color Color, which is displayed on signs and other items and text of the plot.
	 * @param maxCount Maximum count of plots of this type a player can own. Values below 1 are raised to 1.
	 */
	public PlotType(String name, ChatColor color, int maxCount) {
		// A null name throws NullPointerException here, and an empty one fails at charAt(0),
		// before registerType's checks run.
		this.name = name.toUpperCase();
		this.color = color;
		this.shortName = Character.toString(name.charAt(0)).toLowerCase();
		// Example: "Shop" gives name "SHOP", short name "s" and permission "plots.shop".
		this.perm = new Permission("plots."+name.toLowerCase());
		// The clamp is skipped only for "unknown", so UNKNOWN keeps 0.
		if (maxCount <= 0 && !name.equalsIgnoreCase("unknown")) {
			maxCount = 1;
		}
		this.maxCount = maxCount;
		// The ID is taken before registerType runs, so a type that fails registration still uses
		// up a number.
		this.TYPE_ID = nextTypeId;
		nextTypeId++;
		// UNKNOWN is still null while its own initializer runs, so only a second "unknown"
		// instance throws.
		if (!name.equalsIgnoreCase("unknown")) {
			registerType(this);
		}
		else if (UNKNOWN != null) {
			throw new IllegalStateException("unknown plot type is already registered");
		}
	}
	
	/**
	 * Returns the maximum count of plots the player can own for this plot type.
	 * @return Maximum count of the plot type.
	 */
	public final int getMaxOwnablePlotCount() {
		// Public and sandbox types report 0 whatever maxCount was given. This reads Plots.config,
		// so it needs the config loaded.
		if (this.isPublic() || this.isSandbox()) {
			return 0;
		}
		return this.maxCount;
	}
	
	/**
	 * Returns true, if the plot type is the public plot type as defined in the config.
	 * In case of no public plot type is defined, this method always returns false.
	 * @return True if the plot type is the public plot type.
	 */
	public final boolean isPublic() {
		Optional<PlotType> opt = Plots.config.getPublicType();
		if (opt.isEmpty()) {
			return false;
		}
		return opt.get().equals(this);
	}
	
	/**
	 * Returns true, if the plot type is the sandbox plot type as defined in the config.
	 * In case of no sandbox plot type is defined, this method always returns false.
	 * @return True if the plot type is the sandbox plot type.
	 */
	public final boolean isSandbox() {
		Optional<PlotType> opt = Plots.config.getSandboxType();
		if (opt.isEmpty()) {
			return false;
		}
		return opt.get().equals(this);
	}
	
	/**
	 * Gets short name of plot type (first character).
	 * @return Short name of plot type.
	 */
	public final String getShort() {
		return this.shortName;
	}
	
	/**
	 * Gets display color of plot type.
	 * @return ChatColor of plot type.
	 */
	public final ChatColor getColor() {
		return this.color;
	}
	
	/**
	 * Gets permission of plot type.
	 * @return Permission of plot type.
	 */
	public final Permission getPermission() {
		return this.perm;
	}
	
	/**
	 * Returns the display name of the plot type in upper case.
	 */
	@Override
	public final String toString() {
		return this.name.toUpperCase();
	}
	
	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof PlotType)) {
			return false;
		}
		PlotType type = (PlotType) o;
		// Two instances with the same name are still unequal unless they share a TYPE_ID.
		return type.TYPE_ID == this.TYPE_ID;
	}
	
	/**
	 * Gets a plot type by its name.
	 * @param name Name of plot type to get.
	 * @return Plot type with name if exists.
	 */
	public static Optional<PlotType> getPlotTypeByName(String name) {
		synchronized(types) {
			for (PlotType type : types) {
				if (type.name.equalsIgnoreCase(name)) {
					return Optional.ofNullable(type);
				}
			}
		}
		return Optional.empty();
	}
	
	/**
	 * Gets all registered plot types.
	 * @return Array with all registered plot types.
	 */
	public static PlotType[] getPlotTypes() {
		synchronized(types) {
			// Returns a copy made under the lock. Changing the array does not touch the registry.
			return types.toArray(new PlotType[0]);
		}
	}
}
