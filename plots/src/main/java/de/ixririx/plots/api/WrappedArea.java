package de.ixririx.plots.api;

import de.ixririx.plots.Area;
import de.ixririx.plots.Filer;
import de.ixririx.plots.Plots;

import org.bukkit.World;

/**
 * Representation of a wrapped {@link Area} for the deprecated API of
 * {@link PlotsAPI}
 */
@Deprecated(since = "1.16.2")
public final class WrappedArea
{
	/**
	 * The permissions of this API instance gate rename and delete. save goes through api.saveArea,
	 * which checks no permission, so save only checks this wrapper's flag.
	 */
	private final PlotsAPI api;
	/**
	 * The Area is held as passed, so rename changes it directly. get creates a new wrapper on
	 * every call, so several wrappers may share one Area, and each has its own invalid flag.
	 */
	private final Area area;
	
	/**
	 * This factory maps a null area to null, which lets callers wrap the result with
	 * Optional.ofNullable.
	 */
	static final WrappedArea get(final PlotsAPI api, final Area area)
	{
		// Every call creates a new wrapper, even for an Area that is already wrapped.
		return area != null ? new WrappedArea(api, area) : null;
	}
	
	// Basic constructor
	private WrappedArea(final PlotsAPI api, final Area area)
	{
		// api is required, but area is not checked here; only get calls this constructor, and only
		// with a non-null area.
		if(api == null) { throw new IllegalArgumentException("the given API object cannot be null"); }
		// Each wrapper registers its own disable listener just below, so it becomes invalid when
		// Plots disables.
		this.area = area;
		this.api = api;
		// Make this wrapped object invalid, if the plots system is going to disable
		Plots.addDisableListener(() -> setInvalid());
	}
	
	/**
	 * Method to change the name of the area
	 * 
	 * @param name - The new name of the area
	 * @return {@code true} if the name was changed properly
	 * 
	 * @throws IllegalStateException
	 *             If this wrapped instance got invalid or no permission
	 *             was granted via the API
	 */
	public boolean rename(final String name)
	{
		// If the given area is invalid, we cannot continue
		if(invalid) { throw new IllegalStateException("the given area is invalid"); }
		// Check for permission
		if(!api.hasPermission(PlotsAPI.Permission.MANAGE_AREA)) { throw new IllegalStateException(
				"no permission to change areas via Plots API"); }
		// Change the name of the area
		return area.rename(name);
	}
	
	/**
	 * Method to save this wrapped type
	 * 
	 * @return {@code true} if the operation was successful
	 * 
	 * @throws IllegalStateException
	 *             If the wrapped area is invalid
	 */
	public final boolean save()
	{
		// If the given area is invalid, we cannot continue
		if(invalid) { throw new IllegalStateException("the given area is invalid"); }
		// Save this area via the API
		return api.saveArea(this);
	}
	
	/**
	 * Method to delete the active area in the Filer and set the wrapped type
	 * invalid right after the wrapped plot was successfully removed
	 * 
	 * @return {@code true} if the deletion was successful
	 * 
	 * @throws IllegalStateException
	 *             If no permission was granted via the API
	 */
	public final boolean delete()
	{
		// If the given area is already invalid, we cannot continue
		if(invalid) { return false; }
		// Check for permission
		if(!api.hasPermission(PlotsAPI.Permission.MANAGE_AREA)) { throw new IllegalStateException(
				"no permission to change areas via Plots API"); }
		// Delete this area via the Filer
		if(Filer.removeArea(area))
		{
			// Set the wrapped plot invalid
			setInvalid();
			// delete needs MANAGE_AREA, not REMOVE_AREA as PlotsAPI.deleteArea does. It returns
			// false instead of throwing for an already invalid wrapper, and only a successful
			// removal invalidates it.
			return true;
		}
		else { return false; }
	}
	
	/**
	 * Getter for the area's name
	 * 
	 * @return The name of the area
	 * 
	 * @throws IllegalStateException
	 *             If the wrapped area is invalid
	 */
	public String getAreaName()
	{
		// If the given area is invalid, we cannot continue
		if(invalid) { throw new IllegalStateException("the given area is invalid"); }
		// Return the area's name
		return area.getAreaName();
	}
	
	/**
	 * Getter for the X coordinate of the first corner
	 * 
	 * @return The first corner's X coordinate
	 * 
	 * @throws IllegalStateException
	 *             If the wrapped area is invalid
	 */
	public int getStartX()
	{
		// If the given area is invalid, we cannot continue
		if(invalid) { throw new IllegalStateException("the given area is invalid"); }
		// Return the first corner's X value
		return area.getStartX();
	}
	
	/**
	 * Getter for the Z coordinate of the first corner
	 * 
	 * @return The first corner's Z coordinate
	 * 
	 * @throws IllegalStateException
	 *             If the wrapped area is invalid
	 */
	public int getStartZ()
	{
		// If the given area is invalid, we cannot continue
		if(invalid) { throw new IllegalStateException("the given area is invalid"); }
		// Return the first corner's Z value
		return area.getStartZ();
	}
	
	/**
	 * Getter for the X coordinate of the second corner
	 * 
	 * @return The second corner's X coordinate
	 * 
	 * @throws IllegalStateException
	 *             If the wrapped area is invalid
	 */
	public int getEndX()
	{
		// If the given area is invalid, we cannot continue
		if(invalid) { throw new IllegalStateException("the given area is invalid"); }
		// Return the second corner's X value
		return area.getEndX();
	}
	
	/**
	 * Getter for the Z coordinate of the second corner
	 * 
	 * @return The second corner's Z coordinate
	 * 
	 * @throws IllegalStateException
	 *             If the wrapped area is invalid
	 */
	public int getEndZ()
	{
		// If the given area is invalid, we cannot continue
		if(invalid) { throw new IllegalStateException("the given area is invalid"); }
		// Return the second corner's Z value
		return area.getEndZ();
	}

	/**
	 * Getter for the area's world
	 * 
	 * @return The area's world
	 * 
	 * @throws IllegalStateException
	 *             If the wrapped area is invalid
	 */
	public World getWorld()
	{
		// If the given area is invalid, we cannot continue
		if(invalid) { throw new IllegalStateException("the given area is invalid"); }
		// Return the area's world
		return area.getWorld();
	}
	
	/**
	 * Getter for the wrapped area instance
	 * 
	 * @return The wrapped object
	 */
	Area toArea() { return area; }
	
	/**
	 * Method to invalidate the wrapped area
	 */
	final void setInvalid() { invalid = true; }
	
	/**
	 * Get the status, if the wrapped area is invalid. An invalid wrapped area is not
	 * thought for futher usages, as this will probably throw
	 * {@link IllegalStateException}s anywhere.
	 * <p>
	 * The wrapped area can get invalid, if the Plots system gets disabled
	 * or if this object is deleted.
	 * 
	 * @return {@code true} if the wrapped object is invalid
	 */
	public final boolean isInvalid() { return invalid; }
	
	// Indicates if the wrapped area can still safely used
	private boolean invalid = false;
}
