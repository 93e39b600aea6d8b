package de.ixririx.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public final class StreamUtil {
	
	private StreamUtil() {
	}
	
	/**
	 * Built on the collection's spliterator, so a collection may call this from its own stream().
	 */
	public static <T> Stream<T> stream(Collection<T> collection) {
		return StreamSupport.stream(collection.spliterator(), false);
	}
	
	public static <T> Stream<T> stream(T[] array) {
		return Arrays.stream(array);
	}
	
	public static <T> Stream<T> parallelStream(Collection<T> collection) {
		return StreamSupport.stream(collection.spliterator(), true);
	}
	
}
