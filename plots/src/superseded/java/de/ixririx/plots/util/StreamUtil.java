/*
 * Static factories that wrap a list or an array in a PlotStream; empty() passes a new empty
 * ArrayList to the list factory.
 */
package de.ixririx.plots.util;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public final class StreamUtil {
	
	public final static <T> Stream<T> createFrom(List<T> list) {
		return new PlotStream<T>(list);
	}
	
	public final static <T> Stream<T> createFrom(T[] array) {
		return new PlotStream<T>(array);
	}
	
	public final static <T> Stream<T> empty() {
		return createFrom(new ArrayList<T>());
	}
	
}
