package de.ixririx.plots;

import java.util.Objects;

/**
 * Holds a Y range where minY <= maxY always holds, because the constructor and both setters swap
 * reversed values.
 */
public class HeightController implements Cloneable {

	/**
	 * Immutable controller with the height limits 0 to 256.
	 *
	 * @deprecated Use {@link #IMMUTABLE_HEIGHT_CONTROLLER_V118} instead.
	 */
	@Deprecated(forRemoval = true, since = "1.17")
	public static final HeightController IMMUTABLE_HEIGHT_CONTROLLER
			= new HeightController(0, 256) {

				@Override
				public synchronized void setMinY(int minY) {
					// nothing here
				}

				@Override
				public synchronized void setMaxY(int maxY) {
					// nothing here
				}
			};

	/**
	 * Immutable controller with the height limits -64 to 320.
	 */
	public static final HeightController IMMUTABLE_HEIGHT_CONTROLLER_V118
			= new HeightController(-64, 320) {

				// The empty setters keep this shared instance fixed. createStandard returns a
				// changeable copy of it.
				@Override
				public synchronized void setMinY(int minY) {
					// nothing here
				}

				@Override
				public synchronized void setMaxY(int maxY) {
					// nothing here
				}
			};

	private int minY;
	private int maxY;

	@Deprecated(since = "1.16.1")
	private HeightController() {
		this.minY = 0;
		this.maxY = 256;
	}

	private HeightController(int minY, int maxY) {
		// Reversed bounds are swapped, so createCustom(100, 10) gives 10 to 100.
		if (minY > maxY) {
			this.minY = maxY;
			this.maxY = minY;
		} else {
			this.minY = minY;
			this.maxY = maxY;
		}
	}

	/**
	 * Returns the standard copy with default values.
	 *
	 * @return The standardized {@link HeightController}.
	 */
	public static final synchronized HeightController createStandard() {
		// clone builds a plain HeightController, so the copy's setters work even though the source
		// ignores them.
		return IMMUTABLE_HEIGHT_CONTROLLER_V118.clone();
	}

	/**
	 * Returns the custom copy with given {@code minY} and given {@code maxY}.
	 *
	 * @param minY The minimum Y.
	 * @param maxY The maximum Y.
	 * @return The customized {@link HeightController}.
	 */
	public static final synchronized HeightController createCustom(
			int minY,
			int maxY) {
		return new HeightController(minY, maxY);
	}

	@Override
	public final synchronized HeightController clone() {
		return new HeightController(minY, maxY);
	}

	@Override
	public final synchronized  boolean equals(final Object o) {
		// Only the bounds are compared, so a copy compares equal to the immutable constant it came
		// from.
		if (!(o instanceof HeightController))
			return false;
		final HeightController control = (HeightController) o;
		return control.minY == minY && control.maxY == maxY;
	}

	@Override
	public final synchronized int hashCode() {
		return Objects.hash(minY, maxY);
	}

	public final synchronized int getMinY() {
		return minY;
	}

	public final synchronized int getMaxY() {
		return maxY;
	}

	public synchronized void setMinY(int minY) {
		// A new minimum above the maximum makes the old maximum the minimum. For example, 0 to 256
		// with setMinY(300) becomes 256 to 300.
		if (minY > maxY) {
			this.minY = maxY;
			maxY = minY;
		} else {
			this.minY = minY;
		}
	}

	public synchronized void setMaxY(int maxY) {
		// A new maximum below the minimum makes the old minimum the maximum. For example, 0 to 256
		// with setMaxY(-10) becomes -10 to 0.
		if (maxY < minY) {
			this.maxY = minY;
			minY = maxY;
		} else {
			this.maxY = maxY;
		}
	}
}
