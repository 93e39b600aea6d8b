/*
 * Immutable number holder for chained arithmetic. Each operation builds a new Mather with the
 * result and the same isFloatPoint flag, while an ...If variant returns this unchanged when its
 * condition is false. The value is stored as a double even when created from a long. The flag is
 * set by the factories and compared in equals, but none of the shown arithmetic reads it.
 */
package de.ixririx.util;

import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.LongSupplier;

public final class Mather {

	/**
	 * Longs are widened to double here, so magnitudes above 2^53 can lose their lowest digits.
	 */
	private final double value;
	/**
	 * true from get(double) and false from get(long). Because it takes part in equality, get(2L)
	 * and get(2.0) are not equal.
	 */
	private final boolean isFloatPoint;

	private Mather(final double value, boolean isFloatPoint) {
		this.value = value;
		this.isFloatPoint = isFloatPoint;
	}

	@Override
	public final boolean equals(final Object o) {
		if (o instanceof Mather m) {
			// Compares doubles with !=, so 0.0 equals -0.0, and a Mather holding NaN is not equal
			// even to itself.
			if (m.value != value || m.isFloatPoint != isFloatPoint) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final int hashCode() {
		// 0.0 and -0.0 are equal above, so both hash as 0.0.
		return Objects.hash(value == 0 ? 0.0 : value, isFloatPoint);
	}

	public final Mather add(final double d) {
		return new Mather(value + d, isFloatPoint);
	}

	/**
	 * The supplier is read once, right away; the result does not follow later changes in the
	 * supplier.
	 */
	public final Mather add(final DoubleSupplier d) {
		return add(d.getAsDouble());
	}

	public final Mather addIf(final double d, final BooleanSupplier bs) {
		return bs.getAsBoolean() ? add(d) : this;
	}

	/**
	 * d.getAsDouble() runs before the condition is tested, so the supplier is called even when
	 * nothing is added.
	 */
	public final Mather addIf(final DoubleSupplier d, final BooleanSupplier bs) {
		return addIf(d.getAsDouble(), bs);
	}

	public final Mather subtract(final double d) {
		return new Mather(value - d, isFloatPoint);
	}

	public final Mather subtract(final DoubleSupplier d) {
		return subtract(d.getAsDouble());
	}

	public final Mather subtractIf(final double d, final BooleanSupplier bs) {
		return bs.getAsBoolean() ? subtract(d) : this;
	}

	public final Mather subtractIf(final DoubleSupplier d, final BooleanSupplier bs) {
		return subtractIf(d.getAsDouble(), bs);
	}

	public final Mather multiply(final double d) {
		return new Mather(value * d, isFloatPoint);
	}

	public final Mather multiply(final DoubleSupplier d) {
		return multiply(d.getAsDouble());
	}

	public final Mather multiplyIf(final double d, final BooleanSupplier bs) {
		return bs.getAsBoolean() ? multiply(d) : this;
	}

	public final Mather multiplyIf(final DoubleSupplier d, final BooleanSupplier bs) {
		return multiplyIf(d.getAsDouble(), bs);
	}

	/**
	 * Floating-point division never throws: get(1L).divide(0) holds Infinity, and
	 * get(0L).divide(0) holds NaN.
	 */
	public final Mather divide(final double d) {
		return new Mather(value / d, isFloatPoint);
	}

	public final Mather divide(final DoubleSupplier d) {
		return divide(d.getAsDouble());
	}

	public final Mather divideIf(final double d, final BooleanSupplier bs) {
		return bs.getAsBoolean() ? divide(d) : this;
	}

	public final Mather divideIf(final DoubleSupplier d, final BooleanSupplier bs) {
		return divideIf(d.getAsDouble(), bs);
	}

	/**
	 * The cast truncates toward zero: 2.7 gives 2 and -2.7 gives -2. NaN gives 0, and Infinity
	 * gives Long.MAX_VALUE.
	 */
	public final long getAsLong() {
		return (long) value;
	}

	public final double getAsDouble() {
		return value;
	}

	/**
	 * Captures the final value, so the supplier keeps returning the same number however the Mather
	 * is used afterward.
	 */
	public final LongSupplier getAsLongSupplier() {
		return () -> ((long) value);
	}

	public final DoubleSupplier getAsDoubleSupplier() {
		return () -> value;
	}

	public static final Mather get(double value) {
		return get(value, true);
	}

	/**
	 * An int argument such as get(5) picks this overload over get(double), so it is flagged as
	 * non-float.
	 */
	public static final Mather get(long value) {
		return get(value, false);
	}

	public static final Mather get(final double value, final boolean isFloat) {
		return new Mather(value, isFloat);
	}

	public static final Mather get(final long value, final boolean isFloat) {
		return new Mather(value, isFloat);
	}

}
