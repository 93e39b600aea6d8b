package de.ixririx.plots.api;

import de.ixririx.plots.HeightController;

/**
 * This class wraps the actual {@link HeightController} class.<br>
 * The main goal is to ensure that there is only added API methods but no old can be deleted or
 * changed. An instance of this calls can be created by {@link #get(PlotsAPI, WrappedPlot, HeightController)}.
 * If that returns {@code null} no instance can be created. Otherwise this instance can be used safely!<br>
 * <br>
 * For more details look into {@link HeightController}.<br>
 * <br>
 * The methods of this class throw an {@link IllegalStateException} if the given plot was invalidated
 * in the meantime. Other than that the methods of this class can throw just like
 * {@link HeightController}'s.
 *
 * @see WrappedPlot#getHeightController()
 */
public final class WrappedHeightController {

    /**
     * Creates a new instance based on the given source. Returns {@code null} if the
     * given height controller is {@code null}.
     *
     * @param api the API instance to use
     * @param plot the plot that contains the height controller
     * @param hc the source height controller to wrap
     * @return a wrapped height controller instance
     */
    static final WrappedHeightController get(PlotsAPI api, WrappedPlot plot, HeightController hc) {
        // A null controller yields null instead of an exception, so
        // WrappedPlot#getHeightController hands that null straight back to its caller.
        return hc != null ? new WrappedHeightController(api, plot, hc) : null;
    }

    /** The actual instance used. */
    private final HeightController hc;

    /** The API instance being used. */
    private final PlotsAPI api;

    /** The plot that contains this instance. */
    private final WrappedPlot plot;

    /**
     * Initialize this wrapped instance. Throws an {@link IllegalArgumentException}
     * if the given API object is {@code null}.
     *
     * @param api the API instance to use
     * @param plot the plot that contains this height controller instance
     * @param hc the actual height controller instance used
     */
    private WrappedHeightController(PlotsAPI api, WrappedPlot plot, HeightController hc) {
        super();
        if(api == null) {
            throw new IllegalArgumentException("the given API object cannot be null");
        }
        this.hc = hc;
        this.api = api;
        this.plot = plot;
    }

    /**
     * Compares the wrapped controllers, so two wrappers made by separate getHeightController calls
     * on the same plot are equal. Any other object, including a raw HeightController, is passed to
     * HeightController#equals as is.
     */
    @Override
    public final synchronized boolean equals(final Object o) {
        if(o instanceof WrappedHeightController whc) {
            return this.hc.equals(whc.hc);
        }
        return this.hc.equals(o);
    }

    @Override
    public final synchronized int hashCode() {
        return this.hc.hashCode();
    }

    /**
     * Gets the current minimum for your blocks you building.
     *
     * @return the minimum build location
     * @see HeightController#getMinY()
     */
    public final synchronized int getMinY() {
        // Validity lives in the owning WrappedPlot. Once that plot is deleted through the API or
        // Plots is disabled, every wrapper made from it fails here.
        if(this.isInvalid()) {
            throw new IllegalStateException("the given height controller is invalid");
        }
        return this.hc.getMinY();
    }

    /**
     * Gets the current maximum for your blocks you building.
     *
     * @return the maximum build location
     * @see HeightController#getMaxY()
     */
    public final synchronized int getMaxY() {
        if(this.isInvalid()) {
            throw new IllegalStateException("the given height controller is invalid");
        }
        return this.hc.getMaxY();
    }

    /**
     * Sets the current minimum for your blocks you building.
     *
     * @param minY the new minimum build location
     * @see HeightController#setMinY(int)
     */
    public synchronized void setMinY(final int minY) {
        // Validity is checked before permission, so a deleted plot reports that regardless of API
        // rights. Both cases throw IllegalStateException and differ only in the message.
        if(this.isInvalid()) {
            throw new IllegalStateException("the given height controller is invalid");
        }
        if(!this.api.hasPermission(PlotsAPI.Permission.MANAGE_PLOTS)) {
            throw new IllegalStateException("no permission to change plots via Plots API");
        }
        // The value goes straight to the core controller, so any bounds rule HeightController
        // enforces applies unchanged.
        this.hc.setMinY(minY);
    }

    /**
     * Sets the current maximum for your blocks you building.
     *
     * @param maxY the new maximum build location
     * @see HeightController#setMaxY(int)
     */
    public synchronized void setMaxY(final int maxY) {
        if(this.isInvalid()) {
            throw new IllegalStateException("the given height controller is invalid");
        }
        if(!this.api.hasPermission(PlotsAPI.Permission.MANAGE_PLOTS)) {
            throw new IllegalStateException("no permission to change plots via Plots API");
        }
        this.hc.setMaxY(maxY);
    }

    /**
     * Returns the encapsulated actual instance from Plots.<br>
     * There should be actually only one use case for this function: To pass that as a parameter for
     * calling an API method of Plots Core, which requires a non-wrapped {@link de.ixririx.plots.HeightController} object!
     * @return  the internal height controller instance which this instance is based on;
     * not {@code null}
     */
    HeightController toHeightController() {
        return this.hc;
    }

    /**
     * Just delegates to {@link WrappedPlot#isInvalid()} of the plot that contains this instance.
     *
     * @return whether this got invalidated or not
     */
    public final boolean isInvalid() {
        // Not synchronized and holds no flag of its own. A fresh wrapper is created on every
        // WrappedPlot#getHeightController call, so the synchronized methods only serialize callers
        // sharing one wrapper instance.
        return this.plot.isInvalid();
    }

}
