package de.ixririx.plots.api;

import de.ixririx.plots.Plot;

/**
 * Representation of a {@link Exception} that indicates that a new {@link Plot} could not be
 * created cause a plot already exists for this name
 */
public final class PlotAlreadyExistException extends PlotsException
{
	/**
	 * The only constructor
	 * 
	 * @param plot - The already existing plot
	 */
	public PlotAlreadyExistException(final Plot plot)
	{
		// The plot must not be null, because its name is read here to build the detail message.
		super("the plot '" + plot.getPlotName() + "' exists already");
	}
}
