package de.ixririx.util.set;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;

/**
 * a {@link java.util.Set} that refuses null elements.
 *
 * @param <T> the element type.
 */
public class NonNullSet<T> extends HashSet<T> {
	
	private static final long serialVersionUID = 1L;
	
	public NonNullSet() {
		super();
	}
	
	public NonNullSet(Collection<? extends T> c) {
		super();
		addAll(c);
	}
	
	@Override
	public boolean add(T e) {
		return super.add(Objects.requireNonNull(e, "element of NonNullSet cannot be null"));
	}
	
}
