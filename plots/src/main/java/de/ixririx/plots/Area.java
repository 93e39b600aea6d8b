package de.ixririx.plots;

import java.util.function.Predicate;
import java.util.stream.Stream;

import org.bukkit.World;

@Deprecated(since = "1.16.2")
public final class Area {

	/**
	 * The name of the area.
	 */
	private String name;
	/**
	 * The start coordinate of x.
	 */
	private final int startX;
	/**
	 * The start coordinate of z.
	 */
	private final int startZ;
	/**
	 * The end coordinate of x.
	 */
	private final int endX;
	/**
	 * The end coordinate of z.
	 */
	private final int endZ;
	/**
	 * The world that contains this area.
	 */
	private final World world;

	/**
	 * Initializes the values.
	 *
	 * @param name      The name of the area.
	 * @param startX    Start coordinate of x.
	 * @param startZ    Start coordinate of z.
	 * @param endX      End coordinate of x.
	 * @param endZ      End coordinate of z.
	 * @param areaWorld The world of the area.
	 */
	public Area(String name, int startX, int startZ, int endX, int endZ,
			World areaWorld) {
		this.name = name;
		this.world = areaWorld;
		// Coordinates are stored as given, so start is not guaranteed to be lower than end.
		this.startX = startX;
		this.startZ = startZ;
		this.endX = endX;
		this.endZ = endZ;
	}

	/**
	 * Renames the area and returns true if successful.
	 *
	 * @param name The new name of the area.
	 * @return True if no other area has the same name (case insensitive)
	 * and the renamed area could be saved.
	 */
	public boolean rename(String name) {
		// The name check runs over every stored area, this one included, so renaming to the
		// current name (in any letter case) returns false.
		final Stream<Area> areas =
				Filer.getAreas().filter(new Predicate<Area>() {

					@Override
					public boolean test(Area area) {
						return area.getAreaName().equalsIgnoreCase(name);
					}
				});
		// count() consumes the stream, so areas cannot be read again after this check.
		if (areas.count() > 0)
			return false;
		final String old = this.name;
		this.name = name;
		// The entry under the old name is removed only after the save under the new name succeeds,
		// so a failed save leaves the old entry and the old name in place.
		if (Filer.saveArea(this)) {
			Filer.removeArea(old);
			return true;
		}
		this.name = old;
		return false;
	}

	/**
	 * Returns the area name.
	 *
	 * @return The area name.
	 */
	public String getAreaName() {
		return name;
	}

	/**
	 * @return The start coordinate of x.
	 */
	public int getStartX() {
		return startX;
	}

	/**
	 * @return The start coordinate of z.
	 */
	public int getStartZ() {
		return startZ;
	}

	/**
	 * @return The end coordinate of x.
	 */
	public int getEndX() {
		return endX;
	}

	/**
	 * @return The end coordinate of z.
	 */
	public int getEndZ() {
		return endZ;
	}

	/**
	 * @return The world that contains the area.
	 */
	public World getWorld() {
		return world;
	}
}
