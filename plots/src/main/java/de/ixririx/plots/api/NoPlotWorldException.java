package de.ixririx.plots.api;

import org.bukkit.World;

/**
 * Representation of a {@link Exception} that indicates that a new plot could not be
 * created cause the world is no plot world
 */
public final class NoPlotWorldException extends PlotsException
{
	/**
	 * The only constructor
	 * 
	 * @param w - The world
	 */
	public NoPlotWorldException(final World w)
	{
		// The world must not be null, because its name is read here to build the detail message.
		super("world '" + w.getName() + "' is no plot world");
	}
}
