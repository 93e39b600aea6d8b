package de.ixririx.plots;

/**
 * Mode for plot.
 * PER_WORLD means every world may have any plots.
 * WHOLE_SERVER means every world of the server share the same plots.
 */
public enum PlotMode {
	
	PER_WORLD, WHOLE_SERVER;
}
