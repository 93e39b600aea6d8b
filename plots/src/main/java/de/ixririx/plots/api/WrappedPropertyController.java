package de.ixririx.plots.api;

import de.ixririx.plots.Plot;

/**
 * This class wraps the actual {@link Plot.PropertyController} class.<br>
 * The main goal is to ensure that there is only added API methods but no old can be deleted or
 * changed. An instance of this calls can be created by {@link #get(PlotsAPI, WrappedPlot, Plot.PropertyController)}.
 * If that returns {@code null} no instance can be created. Otherwise this instance can be used safely!<br>
 * <br>
 * For more details look into {@link Plot.PropertyController}.<br>
 * <br>
 * The methods of this class throw an {@link IllegalStateException} if the given plot was invalidated
 * in the meantime. Other than that the methods of this class can throw just like
 * {@link Plot.PropertyController}'s.
 *
 * @see WrappedPlot#getProperty(Plot.PropertyType)
 */
public final class WrappedPropertyController {

    /**
     * Creates a new instance based on the given source. Returns {@code null} if the
     * given property controller is {@code null}.
     *
     * @param api the API instance to use
     * @param plot the plot that contains the property controller
     * @param con the source property controller to wrap
     * @return a wrapped property controller instance
     */
    static final WrappedPropertyController get(PlotsAPI api, WrappedPlot plot, Plot.PropertyController con) {
        // A null controller yields null. WrappedPlot#getProperty calls this only with a value
        // taken from a present Optional.
        return con != null ? new WrappedPropertyController(api, plot, con) : null;
    }

    /** The actual instance used. */
    private final Plot.PropertyController con;

    /** The API instance being used. */
    private final PlotsAPI api;

    /** The plot that contains this instance. */
    private final WrappedPlot plot;

    /**
     * Initialize this wrapped instance. Throws an {@link IllegalArgumentException}
     * if the given API object is {@code null}.
     *
     * @param api the API instance to use
     * @param plot the plot that contains this property controller instance
     * @param con the actual property controller instance used
     */
    private WrappedPropertyController(PlotsAPI api, WrappedPlot plot, Plot.PropertyController con) {
        super();
        if(api == null) {
            throw new IllegalArgumentException("the given API object cannot be null");
        }
        this.con = con;
        this.api = api;
        this.plot = plot;
    }

    /**
     * Equality uses the wrapped controllers, so wrappers from separate getProperty calls compare
     * equal. Any other object is passed to PropertyController#equals as is.
     */
    @Override
    public final boolean equals(final Object o) {
        if(o instanceof WrappedPropertyController wpc) {
            return this.con.equals(wpc.con);
        }
        return this.con.equals(o);
    }

    @Override
    public final int hashCode() {
        return this.con.hashCode();
    }

    /**
     * Gets the represented property for the plot this instance belongs to.
     *
     * @return the property type
     * @see Plot.PropertyController#getProperty()
     */
    public Plot.PropertyType getProperty() {
        // Validity is taken from the owning plot, so deleting it or disabling Plots makes every
        // controller wrapper made from it throw here.
        if(this.isInvalid()) {
            throw new IllegalStateException("the given plot is invalid");
        }
        return this.con.getProperty();
    }

    /**
     * Tells whether this plot disposes permission for this type or not.
     *
     * @return whether permission for this type is set up or not
     * @see Plot.PropertyController#isAllowed()
     * @see Plot.PropertyController#isDenied()
     */
    public boolean isAllowed() {
        if(this.isInvalid()) {
            throw new IllegalStateException("the given plot is invalid");
        }
        return this.con.isAllowed();
    }

    /**
     * Tells whether explicit permission denial is defined for this instance.
     *
     * @return whether permission for this type is disallowed or not
     * @see #isAllowed()
     */
    public boolean isDenied() {
        if(this.isInvalid()) {
            throw new IllegalStateException("the given plot is invalid");
        }
        return this.con.isDenied();
    }

    /**
     * Enables permission for this type.
     *
     * @see Plot.PropertyController#setAllowed()
     * @see #isAllowed()
     * @see #isDenied()
     * @see #setDenied()
     */
    public void setAllowed() {
        if(this.isInvalid()) {
            throw new IllegalStateException("the given plot is invalid");
        }
        // Validity is checked before permission. Both failures are IllegalStateException, told
        // apart only by the message. The read methods above need no MANAGE_PLOTS.
        if(!this.api.hasPermission(PlotsAPI.Permission.MANAGE_PLOTS)) {
            throw new IllegalStateException("no permission to change plots via Plots API");
        }
        this.con.setAllowed();
    }

    /**
     * Tells the instance to deny the given property type.
     *
     * @see Plot.PropertyController#setDenied()
     * @see #setAllowed()
     * @see #isAllowed()
     * @see #isDenied()
     */
    public void setDenied() {
        if(this.isInvalid()) {
            throw new IllegalStateException("the given plot is invalid");
        }
        if(!this.api.hasPermission(PlotsAPI.Permission.MANAGE_PLOTS)) {
            throw new IllegalStateException("no permission to change plots via Plots API");
        }
        this.con.setDenied();
    }

    /**
     * Returns the encapsulated actual instance from Plots.<br>
     * There should be actually only one use case for this function: To pass that as a parameter for
     * calling an API method of Plots Core, which requires a non-wrapped {@link Plot.PropertyController} object!
     * @return  the internal property controller instance which this instance is based on;
     * not {@code null}
     */
    Plot.PropertyController toPropertyController() {
        return this.con;
    }

    /**
     * Just delegates to {@link WrappedPlot#isInvalid()} of the plot that contains this instance.
     *
     * @return whether this got invalidated or not
     */
    public final boolean isInvalid() {
        // Holds no flag of its own, and a fresh wrapper is made on each getProperty call. State
        // checks therefore reflect the plot at the moment of each call.
        return this.plot.isInvalid();
    }

}
