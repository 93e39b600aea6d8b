package de.ixririx.plots.api;

/**
 * Representation of a {@link Exception} that indicates a general problem 
 * in use of methods of the {@link PlotsAPI}
 */
public class PlotsException extends Exception
{
	/**
	 * Default constructor
	 */
	public PlotsException() { }
	
	/**
	 * Default constructor with a details message
	 * 
	 * @param message - the details message for this exception
	 */
	public PlotsException(final String message) {	super(message); }
	
	/**
	 * Default constructor for a throwable cause
	 * 
	 * @param cause - the cause of this exception to throw
	 */
	public PlotsException(final Throwable cause) { super(cause); }
}
