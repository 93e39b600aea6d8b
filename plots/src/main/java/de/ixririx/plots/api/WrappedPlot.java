package de.ixririx.plots.api;

import de.ixririx.plots.Filer;
import de.ixririx.plots.HeightController;
import de.ixririx.plots.Plot;
import de.ixririx.plots.PlotType;
import de.ixririx.plots.Plots;
import de.ixririx.plots.api.PlotsAPI.Permission;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.entity.Player;

/**
 * This class wraps the actual {@link Plot} class.<br>
 * The main goal is to ensure that there is only added API methods but no old can be deleted or
 * changed. An instance of this calls can be created by {@link #get(PlotsAPI, Plot)}.
 * If that returns {@code null} no instance can be created. Otherwise this instance can be used safely!<br>
 */
public final class WrappedPlot {

    /**
     * Creates a new instance based on the given source. Returns {@code null} if the
     * given plot is {@code null}.
     *
     * @param api the API instance to use
     * @param plot the source plot to obtain that from
     * @return a wrapped plot instance
     */
    static final WrappedPlot get(PlotsAPI api, Plot plot) {
        // A null plot yields null, so a lookup result can be wrapped without a separate null
        // check.
        return plot != null ? new WrappedPlot(api, plot) : null;
    }

    /** The actual instance used. */
    private final Plot plot;

    /** The API instance being used. */
    private final PlotsAPI api;

    /**
     * Initialize this wrapped instance. Throws an {@link IllegalArgumentException}
     * if the given API object is {@code null}.
     *
     * @param api the API instance to use
     * @param plot the actual plot instance used
     * @see #setInvalid()
     */
    private WrappedPlot(PlotsAPI api, Plot plot) {
        super();
        if(api == null) {
            throw new IllegalArgumentException("the given API object cannot be null");
        }
        // The plot is not null-checked here; get() filters null before calling this constructor.
        this.plot = plot;
        this.api = api;
        // Each wrapper registers its own disable listener. When Plots shuts down, every wrapper
        // still held turns invalid, and its guarded methods throw from then on.
        Plots.addDisableListener(() -> this.setInvalid());
    }

    /**
     * Returns the encapsulated actual instance from Plots.<br>
     * There should be actually only one use case for this function: To pass that as a parameter for
     * calling an API method of Plots Core, which requires a non-wrapped {@link Plot} object!
     * @return  the internal plot instance which this instance is based on;
     * not {@code null}
     */
    Plot toPlot() {
        return this.plot;
    }

    /** Whether this plot was invalidated yet by {@link #setInvalid()}. */
    private boolean invalid = false;

    /**
     * Marks this plot as invalid. This is triggered when {@link #delete()} succeeds
     * or when Plots is disabled!
     *
     * @see #isInvalid()
     */
    final void setInvalid() {
        // One-way: nothing in this class clears the flag, so an invalidated wrapper stays invalid
        // even if a plot with the same name is created later.
        this.invalid = true;
    }

    /**
     * Returns whether this wrapped plot was invalidated.
     *
     * @return whether this got invalidated or not
     * @see #setInvalid()
     */
    public final boolean isInvalid() {
        return this.invalid;
    }

    /**
     * This builder is used to create new {@link WrappedPlot} objects. It will create, test and register the plot
     * itself.
     */
    public static final class Builder {

        /** The API object to create the plot. */
        private final PlotsAPI api;

        /** The name for the plot. */
        private String name;

        /** The sign location for the plot. */
        private Location sign;

        /** The world containing the plot. */
        private World world;

        /** The start corner of the plot. */
        private Location start;

        /** The end corner of the plot. */
        private Location end;
        
        /** The type of the plot. */
        private PlotType type;
        
        /** The controller containing the height limit. */
        private final HeightController controller;
        
        /** The price to buy the plot. */
        private double price;

        /**
         * Creates a new builder instance for the given API object.
         *
         * @param api the API object to create
         * @throws IllegalArgumentException if the given API object is {@code null} or invalid
         */
        public Builder(PlotsAPI api) {
            super();
            if(api == null) {
                throw new IllegalArgumentException("the given API object cannot be null");
            }
            if(api.isInvalid()) {
                throw new IllegalArgumentException("the given API object cannot be invalid");
            }
            this.api = api;
            // Each builder owns a fresh standard controller. build() copies only its min and max
            // into the new plot, so later edits to this controller don't affect a plot already
            // built.
            this.controller = HeightController.createStandard();
        }
        
        /**
         * Builds the plot object for the currently configured properties.
         * @return the completable future of the created wrapped plot object
         */
        public final CompletableFuture<WrappedPlot> build() {
            // All checks and the save run synchronously on the calling thread. Every path
            // completes the future before returning it, either with the wrapper or with the first
            // failure found.
            CompletableFuture<WrappedPlot> fut = new CompletableFuture<>();
            // Permission is checked first, so a plugin lacking CREATE_PLOTS gets that error even
            // when the builder is also incomplete.
            if(!api.hasPermission(PlotsAPI.Permission.CREATE_PLOTS)) {
                fut.completeExceptionally(new IllegalStateException("plugin has no API access for "
                        + "creating new plots"));
                return fut;
            }
            // The null test comes first so NAME_CHECKER never receives null here. setName passes
            // its argument to the checker directly.
            if(name == null || !Plot.NAME_CHECKER.test(name)) {
                fut.completeExceptionally(new TranslatedException("plots.invalid_name"));
                return fut;
            } else if(world == null) {
                fut.completeExceptionally(new TranslatedException("plots.create.wrong_world"));
                return fut;
            } else if(!Plots.config.isPlotWorld(world)) {
                fut.completeExceptionally(new TranslatedException("plots.create.wrong_world"));
                return fut;
            } else if(end == null || start == null) {
                fut.completeExceptionally(new TranslatedException("plots.invalid_positions"));
                return fut;
            } else {
                // The border checks use the full corner locations. The Y of start and end plays no
                // other part, since vertical limits come from the height controller.
                WorldBorder border = world.getWorldBorder();
                if(!border.isInside(start) || !border.isInside(end)) {
                    fut.completeExceptionally(new TranslatedException("plots.invalid_positions.out_of_world"));
                    return fut;
                } else if(type == null || type == PlotType.UNKNOWN) {
                    fut.completeExceptionally(new TranslatedException("plots.invalid_type"));
                    return fut;
                } else {
                    // With pricing disabled, a negative price passes this check and is never
                    // applied to the plot.
                    if(Plots.config.isPricingEnabled() && price < 0) {
                        fut.completeExceptionally(new TranslatedException("plots.negative_price"));
                        return fut;
                    } else if(Filer.getPlotGlobal(this.name).isPresent()) {
                        fut.completeExceptionally(new TranslatedException("plots.name_already_exists", new String[]{this.name}));
                        return fut;
                    } else {
                        int sx, ex, sz, ez;

                        // Corners may be given in either order; each axis is sorted so sx <= ex
                        // and sz <= ez. For example, start x=10 and end x=-5 give sx=-5 and ex=10.
                        if(start.getBlockX() > end.getBlockX()) {
                            sx = end.getBlockX();
                            ex = start.getBlockX();
                        } else {
                            sx = start.getBlockX();
                            ex = end.getBlockX();
                        }

                        if(start.getBlockZ() > end.getBlockZ()) {
                            sz = end.getBlockZ();
                            ez = start.getBlockZ();
                        } else {
                            sz = start.getBlockZ();
                            ez = end.getBlockZ();
                        }

                        // The sign location is passed exactly as set, including null, since none
                        // of the checks above cover it.
                        Plot plot = new Plot(this.name, world, type, sx, ex, sz, ez, sign);
                        // The minimum is applied before the maximum, in the same order as
                        // changeBuildHeights.
                        plot.getHeightController().setMinY(this.controller.getMinY());
                        plot.getHeightController().setMaxY(this.controller.getMaxY());
                        if(Plots.config.isPricingEnabled()) plot.setPlotPrice(price);
                        // Only a successful save yields a wrapper. On failure the constructed plot
                        // is dropped and the future fails with a translated exception.
                        if(Filer.savePlot(plot)) {
                            fut.complete(WrappedPlot.get(api, plot));
                        } else {
                            fut.completeExceptionally(new TranslatedException("plots.owner_set_fail"));
                        }
                        return fut;
                    }
                }
            }
        }
        
        /**
         * Gets the configured plot price to buy the plot. Will be ignored when
         * pricing system is disabled.
         * @return the price of the plot
         * @see Plots#config
         */
        public final double getPlotPrice() {
            return this.price;
        }
        
        /** Sets the buying price of the new plot. Will be ignored when
         * pricing system is disabled.
         * @param price the new price for the new plot
         * @return this builder, not {@code null}
         * @see #getPlotPrice()
         * @see Plots#config
         */
        public final Builder setPlotPrice(double price) {
            // There is no range check here. A negative price is rejected only by build(), and only
            // while pricing is enabled.
            this.price = price;
            return this;
        }
        
        /**
         * Gets the configured height controller contained in this builder. Its limits
         * are copied into the plot when calling {@link #build()}.
         *
         * @return the internal configured height controller
         * @see #changeBuildHeights(int, int)
         */
        public final HeightController getHeightController() {
            return this.controller;
        }
        
        /**
         * Changes both Y limits at the same time. The default is the standard height controller
         * when creating this builder object.
         * @param minY the new minimum height limit
         * @param maxY the new maximum height limit
         * @return this builder, not {@code null}
         * @see #getHeightController()
         * @see HeightController#setMinY(int)
         * @see HeightController#setMaxY(int)
         */
        public final Builder changeBuildHeights(int minY, int maxY) {
            // Minimum is set before maximum. Both go straight to the controller, so its own rules
            // apply at this call, not in build().
            this.controller.setMinY(minY);
            this.controller.setMaxY(maxY);
            return this;
        }
        
        /**
         * Gets the potentially already configured plot type. That is the same yielded
         * from {@link #build()}.
         *
         * @return the plot type defined in this builder, could be {@code null}
         */
        public final PlotType getPlotType() {
            return this.type;
        }
        
        /**
         * Sets the new plot type for the plot created after {@link #build()}.
         *
         * @param type the new plot type, or {@code null} to reset the internal value
         * @return this builder, is not {@code null}
         */
        public final Builder setPlotType(PlotType type) {
            // Null or PlotType.UNKNOWN is accepted here but makes build() fail with
            // plots.invalid_type.
            this.type = type;
            return this;
        }
        
        /**
         * Sets the end corner location.
         *
         * @param edge the new location for the end corner, is not {@code null}
         * @return this builder, is not {@code null}
         */
        public final Builder setEndEdge(Location edge) {
            // No null check is done here; a missing corner makes build() fail with
            // plots.invalid_positions.
            this.end = edge;
            return this;
        }
        
        /**
         * Returns the end corner location.
         *
         * @return the end corner location, could be {@code null}
         */
        public final Location getEndEdge() {
            return this.end;
        }
        
        /**
         * Returns the start corner location.
         *
         * @return the start corner location, could be {@code null}
         */
        public final Location getStartEdge() {
            return this.start;
        }
        
        /**
         * Sets the start corner location.
         *
         * @param edge the new location for the start corner, is not {@code null}
         * @return this builder, is not {@code null}
         */
        public final Builder setStartEdge(Location edge) {
            this.start = edge;
            return this;
        }
        
        /**
         * Returns the new world to build the plot in.
         *
         * @return the new world for the plot, could be {@code null}
         */
        public final World getWorld() {
            return this.world;
        }
        
        /**
         * Sets the new world for the plot to build.
         *
         * @param world the new world for the plot, is not {@code null}
         * @return this builder, is not {@code null}
         */
        public final Builder setWorld(World world) {
            // A null world, or one not configured as a plot world, is accepted here and rejected
            // only in build().
            this.world = world;
            return this;
        }
        
        /**
         * Returns the sign location of the plot, if it was set previously.
         *
         * @return the optional sign location, empty if not defined
         */
        public final Optional<Location> getSignLocation() {
            return Optional.ofNullable(this.sign);
        }
        
        /**
         * Sets the sign location to create the sign at. As usual this won't
         * update the sign instantly!
         *
         * @param sign the new sign location
         * @return this builder, is not {@code null}
         */
        public final Builder setSignLocation(Location sign) {
            // The location is stored without cloning, so changes the caller makes to that Location
            // before build() are seen by build().
            this.sign = sign;
            return this;
        }
        
        /**
         * Returns the potentially configured name that will be set when {@link #build()}.
         *
         * @return the configured name, could be {@code null}
         */
        public final String getName() {
            return this.name;
        }
        
        /**
         * Changes the name of the plot to build. The name has to pass {@link Plot#NAME_CHECKER}.
         *
         * @param newName the new name to set
         * @return this builder, is not {@code null}
         * @throws TranslatedException if the name check failed
         */
        public final Builder setName(String newName) {
            // Unlike build(), this throws at once instead of failing a future. On failure the
            // previously set name is kept.
            if(!Plot.NAME_CHECKER.test(newName)) {
                throw new TranslatedException("plots.invalid_name");
            }
            this.name = newName;
            return this;
        }
        
    }

    /**
     * Saves the represented plot via {@link PlotsAPI#savePlot(WrappedPlot)}.
     *
     * @return whether saving was successful
     * @throws IllegalStateException if the underlying plot is invalid
     */
    public final boolean save() {
        // Only validity is checked here; the save itself goes through the API object.
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        return this.api.savePlot(this);
    }

    /**
     * Deletes the represented plot from Plots and marks this instance as invalid.
     * Note that after that all other methods of the given plot are then invalid!
     */
    public final boolean delete() {
        // A second delete, or one after Plots was disabled, returns false instead of throwing,
        // unlike the other guarded methods.
        if(this.invalid) {
            return false;
        }
        // Permission is checked after validity, so an already invalid wrapper returns false before
        // reaching this throw.
        if(!this.api.hasPermission(Permission.MANAGE_PLOTS)) {
            throw new IllegalStateException("no permission to change plots via Plots API");
        }
        // The wrapper is invalidated only when removal succeeds. On failure it stays usable and
        // false is returned.
        if(Filer.removePlot(this.plot)) {
            setInvalid();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Renaming does not invalidate this wrapper, because it holds the plot object itself rather
     * than its name.
     */
    public boolean rename(String name) {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        if(!this.api.hasPermission(Permission.MANAGE_PLOTS)) {
            throw new IllegalStateException("no permission to change plots via Plots API");
        }
        return plot.rename(name);
    }

    /**
     * No pricing-config or sign check is done here; the value goes straight to the core plot.
     */
    public void setPlotPrice(double price) {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        if(!this.api.hasPermission(Permission.MANAGE_PLOTS)) {
            throw new IllegalStateException("no permission to change plots via Plots API");
        }
        plot.setPlotPrice(price);
    }

    public double getPlotPrice() {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        return plot.getPlotPrice();
    }


    /**
     * Read and messaging calls check validity only. Calls that change the plot also require
     * MANAGE_PLOTS.
     */
    public void sendMsg(String message) {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        plot.broadcast(message);
    }

    public int getLength(boolean xAxis) {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        return plot.getLength(xAxis);
    }

    /**
     * Compares the underlying plots, so two wrappers of the same plot are equal. A raw Plot or any
     * other object is passed to Plot#equals directly.
     */
    @Override
    public boolean equals(final Object o) {
        if(o instanceof WrappedPlot p) {
            return this.plot.equals(p.plot);
        }
        return this.plot.equals(o);
    }

    @Override
    public int hashCode() {
        return this.plot.hashCode();
    }

    /**
     * Just delegates to {@link Plot#getSize()}.
     *
     * @return the size of the represented plot
     * @throws IllegalStateException if the underlying plot is invalid
     */
    public final Location getSize() {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        return this.plot.getSize();
    }
    
    /**
     * Just delegates to {@link Plot#createSnapshot()}.
     *
     * @return the completable future of the result of the snapshot creation
     * @throws IllegalStateException if the underlying plot is invalid
     */
    public final Optional<CompletableFuture<Plot.SnapshotData>> createSnapshot() {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        return this.plot.createSnapshot();
    }

    /**
     * Just delegates to {@link Plot#setAllowed(Plot.PropertyType)}.
     *
     * @param type the type of the property to change
     * @throws IllegalStateException if the underlying plot is invalid
     */
    public final void setAllowed(Plot.PropertyType type) {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        if(!this.api.hasPermission(Permission.MANAGE_PLOTS)) {
            throw new IllegalStateException("no permission to change plots via Plots API");
        }
        this.plot.setAllowed(type);
    }

    /**
     * Just delegates to {@link Plot#setDenied(Plot.PropertyType)}.
     *
     * @param type the type of the property to change
     * @throws IllegalStateException if the underlying plot is invalid
     */
    public final void setDenied(Plot.PropertyType type) {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        if(!this.api.hasPermission(Permission.MANAGE_PLOTS)) {
            throw new IllegalStateException("no permission to change plots via Plots API");
        }
        this.plot.setDenied(type);
    }

    /**
     * Just delegates to {@link Plot#isAllowed(Plot.PropertyType, Player)}.
     *
     * @param type the type of the property to check
     * @param p the given player to check permissions of
     * @return whether or not the given player has access and can modify the given type or not
     * @throws IllegalStateException if the underlying plot is invalid
     */
    @Deprecated
    public final boolean isAllowed(Plot.PropertyType type, @Nullable Player p) {
        // Needs no API permission. A null player is passed through, and its handling is left to
        // Plot#isAllowed.
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        return this.plot.isAllowed(type, p);
    }

    /**
     * Just delegates to {@link Plot#getHeightController()}.
     *
     * @return the height controller of the represented plot
     * @throws IllegalStateException if the underlying plot is invalid
     */
    public final WrappedHeightController getHeightController() {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        // A new wrapper is made on each call. It takes its validity from this plot, so it becomes
        // unusable as soon as this wrapper is invalidated.
        return WrappedHeightController.get(this.api, this, this.plot.getHeightController());
    }

    /**
     * Just delegates to {@link Plot#setOwner(OfflinePlayer)}.
     *
     * @param p the new owner represented by its offline player instance
     * @see #getOwner()
     */
    public void setOwner(OfflinePlayer p) {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        if(!this.api.hasPermission(Permission.MANAGE_PLOTS)) {
            throw new IllegalStateException("no permission to change plots via Plots API");
        }
        this.plot.setOwner(p);
    }

    /**
     * Just delegates to {@link Plot#getOwnerName()}.
     *
     * @return the owner name of the plot, could be {@code null} if not defined
     * @throws IllegalStateException if the underlying plot is invalid
     * @deprecated Deprecated since version {@code 1.15.10}.
     * Switch to use the non-deprecated UUID owner configuration!
     * @see #getOwnerUID()
     * @see #isOwned()
     * @see #getOwner()
     * @see #getMembers()
     */
    @Deprecated(since = "1.15.10", forRemoval = true)
    public String getOwnerName() {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        // An empty owner name maps to null to keep this method's String return contract.
        return this.plot.getOwnerName().orElse(null);
    }

    /**
     * Just delegates to {@link Plot#getOwnerUID()}.
     *
     * @return the owner UUID of this plot if available, never is {@code null}
     * @throws IllegalStateException if the underlying plot is invalid
     * @see #getMembers()
     * @see #isOwned()
     * @see #getOwner()
     */
    public Optional<UUID> getOwnerUID() {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        return this.plot.getOwnerUID();
    }

    /**
     * Gets the current owner of this plot. If the given return value is present, then the plot has
     * an owner! Once again means, {@link Optional#empty()} return value indicates that this is a
     * free plot.
     *
     * @return an optional holder for the current plot owner,
     * not {@code null}, not present if that is a free plot
     * @throws IllegalStateException if the underlying plot is invalid
     * @see #getOwnerUID()
     * @see #setOwner(OfflinePlayer)
     * @see #isOwned()
     * @see #getMembers()
     */
    public Optional<OfflinePlayer> getOwner() {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        return this.plot.getOwner();
    }

    /**
     * Just delegates to {@link Plot#getMembers()}.
     *
     * @return the members of the represented plot
     * @throws IllegalStateException if the underlying plot is invalid
     */
    public UUID[] getMembers() {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        // Returns the array exactly as the core plot gives it; no copy is made here.
        return this.plot.getMembers();
    }

    /**
     * Just delegates to {@link Plot#addMember(OfflinePlayer)}.
     *
     * @param player the member to add
     * @return an indicator whether that function was successful
     * @throws IllegalStateException if the underlying plot is invalid
     */
    public boolean addMember(OfflinePlayer player) {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        if(!this.api.hasPermission(Permission.MANAGE_PLOTS)) {
            throw new IllegalStateException("no permission to change plots via Plots API");
        }
        return this.plot.addMember(player);
    }

    /**
     * Just delegates to {@link Plot#removeMember(OfflinePlayer)}.
     *
     * @param player the player to remove
     * @return an indicator whether that function was successful
     * @throws IllegalStateException if the underlying plot is invalid
     */
    public boolean removeMember(OfflinePlayer player) {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        if(!this.api.hasPermission(Permission.MANAGE_PLOTS)) {
            throw new IllegalStateException("no permission to change plots via Plots API");
        }
        return this.plot.removeMember(player);
    }

    /**
     * Just delegates to {@link Plot#clearMembers()}.
     *
     * @throws IllegalStateException if the underlying plot is invalid
     */
    public void clearMembers() {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        if(!this.api.hasPermission(Permission.MANAGE_PLOTS)) {
            throw new IllegalStateException("no permission to change plots via Plots API");
        }
        this.plot.clearMembers();
    }

    /**
     * Just delegates to {@link Plot#isMember(OfflinePlayer)}.
     *
     * @param player the player to check
     * @return whether the given player is a member or owner of the represented plot
     * @throws IllegalStateException if the underlying plot is invalid
     */
    public boolean isMember(OfflinePlayer player) {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        return this.plot.isMember(player);
    }

    /**
     * Just delegates to {@link Plot#getPlotType()}.
     *
     * @return the type of this plot
     * @throws IllegalStateException if the underlying plot is invalid
     */
    public PlotType getPlotType() {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        return this.plot.getPlotType();
    }

    /**
     * Just delegates to {@link Plot#getSignLocation()}.
     * This clones the underlying location object.
     *
     * @return the sign location of the represented plot
     * @throws IllegalStateException if the underlying plot is invalid
     */
    public Optional<Location> getSignLocation() {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        Optional<Location> opt = this.plot.getSignLocation();
        // Returns a clone, so callers can't move the plot's sign by changing the returned
        // Location.
        return opt.isPresent() ? Optional.ofNullable(opt.get().clone()) : Optional.empty();
    }

    /**
     * Just delegates to {@link #updateSign()}.
     *
     * @deprecated Use {@link #updateSign()} instead.
     * @throws IllegalStateException if the underlying plot is invalid
     */
    @Deprecated(since = "1.13", forRemoval = true)
    public void createSign() {
        // The validity check happens inside updateSign, so this throws in the same cases.
        updateSign();
    }

    /**
     * Just delegates to {@link Plot#updateSign()}.
     *
     * @throws IllegalStateException if the underlying plot is invalid
     */
    public void updateSign() {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        this.plot.updateSign();
    }

    /**
     * Just delegates to {@link Plot#isErrored()}.
     *
     * @return whether or not an error occurred while using the Plot
     * @throws IllegalStateException if the underlying plot is invalid
     */
    public final boolean isErrored() {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        return this.plot.isErrored();
    }

    /**
     * Just delegates to {@link Plot#isOwned()}.
     *
     * @return whether this plot has an owner
     * @throws IllegalStateException if the underlying plot is invalid
     */
    public boolean isOwned() {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        return this.plot.isOwned();
    }

    /**
     * Just delegates to {@link Plot#getPlotName()}.
     *
     * @return the name of the plot
     * @throws IllegalStateException if the underlying plot is invalid
     */
    public String getPlotName() {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        return this.plot.getPlotName();
    }

    /**
     * Just delegates to {@link Plot#getStartX()}.
     *
     * @return the start X of the represented plot
     * @throws IllegalStateException if the underlying plot is invalid
     */
    public int getStartX() {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        return this.plot.getStartX();
    }

    /**
     * Just delegates to {@link Plot#getStartZ()}.
     *
     * @return the start Z of the represented plot
     * @throws IllegalStateException if the underlying plot is invalid
     */
    public int getStartZ() {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        return this.plot.getStartZ();
    }

    /**
     * Just delegates to {@link Plot#getEndX()}.
     *
     * @return the end X of the represented plot
     * @throws IllegalStateException if the underlying plot is invalid
     */
    public int getEndX() {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        return this.plot.getEndX();
    }

    /**
     * Just delegates to {@link Plot#getEndZ()}.
     *
     * @return the end Z of the represented plot
     * @throws IllegalStateException if the underlying plot is invalid
     */
    public int getEndZ() {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        return this.plot.getEndZ();
    }

    /**
     * Just delegates to {@link Plot#getWorld()}.
     *
     * @return the world containing the represented plot
     * @throws IllegalStateException if the underlying plot is invalid
     */
    public World getWorld() {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        return this.plot.getWorld();
    }

    /**
     * Just delegates to {@link Plot#setSignLocation(Location)}.
     *
     * @param loc the new location to bind the sign to
     * @throws IllegalStateException if the underlying plot is invalid
     */
    public void setSignLocation(Location loc) {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        if(!this.api.hasPermission(Permission.MANAGE_PLOTS)) {
            throw new IllegalStateException("no permission to change plots via Plots API");
        }
        // The location is cloned so that later changes to the caller's Location don't reach the
        // stored sign position. A null location throws NullPointerException here, after both
        // checks have passed.
        this.plot.setSignLocation(loc.clone());
    }

    /**
     * Just delegates to {@link Plot#setPlotType(PlotType)}.
     *
     * @param type the new plot type
     * @throws IllegalStateException if the underlying plot is invalid
     * @deprecated PlotType can be set while constructing in {@link Builder}
     */
    @Deprecated
    public void setPlotType(PlotType type) {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        if(!this.api.hasPermission(Permission.MANAGE_PLOTS)) {
            throw new IllegalStateException("no permission to change plots via Plots API");
        }
        this.plot.setPlotType(type);
    }
    
    /**
     * Just delegates to {@link Plot#getProperty(Plot.PropertyType)}.
     *
     * @param prop the property type to check
     * @return the requested property controller, empty if that is not set
     * @throws IllegalStateException if the underlying plot is invalid
     */
    public Optional<WrappedPropertyController> getProperty(Plot.PropertyType prop) {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        Optional<Plot.PropertyController> con = this.plot.getProperty(prop);
        // An empty result from the core plot stays empty. A present controller is wrapped with
        // this plot, so it shares this plot's validity.
        if(con.isEmpty()) {
            return Optional.empty();
        }
        return Optional.ofNullable(WrappedPropertyController.get(this.api, this, con.get()));
    }
    
    /**
     * Just delegates to {@link Plot#resetProperties()}.
     *
     * @throws IllegalStateException if the underlying plot is invalid
     */
    public void resetProperties() {
        if(this.invalid) {
            throw new IllegalStateException("the given plot is invalid");
        }
        if(!this.api.hasPermission(Permission.MANAGE_PLOTS)) {
            throw new IllegalStateException("no permission to change plots via Plots API");
        }
        this.plot.resetProperties();
    }

}
