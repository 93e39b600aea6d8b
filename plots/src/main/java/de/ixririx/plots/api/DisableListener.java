package de.ixririx.plots.api;

/**
 * An interface to listen when the plots system will be disabled
 */
public interface DisableListener
{
	/**
	 * The method to invoke on disable
	 */
	public void onDisable();
}
