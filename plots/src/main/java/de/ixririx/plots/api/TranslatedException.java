package de.ixririx.plots.api;

import de.ixririx.plots.Translate;

/**
 * An unchecked {@link Exception}, that represents an exception, that is able to translate
 * a detail message defined by a key, with the use of the key's values
 */
public final class TranslatedException extends RuntimeException
{
	/**
	 * The mainly used constructor, must have the translation key as parameter
	 * 
	 * @param key - The key of the translation
	 */
	public TranslatedException(final String key) { this(key, null); }
	
	/**
	 * The less used contructor with {@code 0..n} additional values
	 * 
	 * @param key - The key of the translation
	 * @param values - The values of the key 
	 */
	public TranslatedException(final String key, final String[] values)
	{
		// The single-key constructor forwards a null values array, which reaches
		// Translate.translate unchanged; the translated text becomes the exception message.
		super(Translate.translate(key, values));
	}
}
