package de.ixririx.plots.api;

import de.ixririx.plots.Area;

/**
 * Representation of a {@link Exception} that indicates that a new area could not be
 * created cause a area already exists for this name
 */
@Deprecated(since = "1.16.2")
public final class AreaAlreadyExistException extends PlotsException
{
	/**
	 * The only constructor
	 * 
	 * @param area - The already existing area
	 */
	public AreaAlreadyExistException(final Area area)
	{
		// The area must not be null, because its name is read here to build the detail message.
		super("the area '" + area.getAreaName() + "' exists already");
	}
}
