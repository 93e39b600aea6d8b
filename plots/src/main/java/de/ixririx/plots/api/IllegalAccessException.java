package de.ixririx.plots.api;

/**
 * Representation of a {@link RuntimeException} that will be thrown
 * when an unauthorized access to the methods of the {@link PlotsAPI} class are requested
 */
public final class IllegalAccessException extends RuntimeException
{
	/**
	 * The main constructor
	 * 
	 * @param s - The detail exception message
	 */
	public IllegalAccessException(final String s) { super(s); }
}
