package de.ixririx.plots.api;

import de.ixririx.plots.Config;
import de.ixririx.plots.ExplosionMode;
import de.ixririx.plots.PlotMode;
import de.ixririx.plots.PlotType;
import de.ixririx.plots.ProtectionMode;
import de.ixririx.plots.SignType;
import de.ixririx.plots.WrapperConfig;

import java.util.Optional;
import java.util.Set;

import org.bukkit.World;

/**
 * A class that represents a non-static global representation of the Plots config
 */
public final class WrappedConfig implements WrapperConfig
{
	// The main config wrapped into the wrapped class
	private final Config config;
	
	/**
	 * The main constructor of the class
	 * 
	 * @param config - The config as base for the wrapped config
	 */
	public WrappedConfig(final Config config)
	{
		// Performs some security checks
		if(config == null) { throw new IllegalArgumentException("config cannot be null"); }
		// Wrapping a WrappedConfig is refused, so wrappers stay one level deep and every call
		// below reaches the underlying config directly.
		if(config instanceof WrappedConfig) { throw new IllegalArgumentException("config cannot be an instance of WrappedConfig"); }
		// Assign the final main config object
		this.config = config;
	}

	/**
	 * Each method forwards to the wrapped config at call time and adds no checks. Values are read
	 * live, not taken as a snapshot at construction; this set is returned exactly as the wrapped
	 * config gives it.
	 */
	@Override
	public Set<String> getNamesOfPlotWorlds() { return config.getNamesOfPlotWorlds(); }

	@Override
	public boolean areCommandsDisabled() { return config.areCommandsDisabled(); }

	@Override
	public boolean isPlotWorld(final World world) { return config.isPlotWorld(world); }

	@Override
	public PlotMode getPlotMode() { return config.getPlotMode(); }

	@Override
	public boolean isPvPEnabled() { return config.isPvPEnabled(); }

	@Override
	public boolean isHeigthControllingEnabled() { return config.isHeigthControllingEnabled(); }

	@Override
	public boolean isFlyEnabledInPlotWorlds() { return config.isFlyEnabledInPlotWorlds(); }

	@Override
	public boolean isRedstoneDisabled() { return config.isRedstoneDisabled(); }

	@Override
	public boolean isWeatherDisabled() { return config.isWeatherDisabled(); }

	@Override
	public String getLanguage() { return config.getLanguage(); }

	@Override
	public int getSnowBlockChance() { return config.getSnowBlockChance(); }

	@Override
	public int getPackedIceChance() { return config.getPackedIceChance(); }

	@Override
	public boolean isBlueIceEnabled() { return config.isBlueIceEnabled(); }

	@Override
	public boolean canOwnerBeSet() { return config.canOwnerBeSet(); }

	@Override
	public SignType getDefaultSign() { return config.getDefaultSign(); }

	@Override
	public ExplosionMode getExplosionMode() { return config.getExplosionMode(); }

	@Override
	public String getSignColor() { return config.getSignColor(); }

	@Override
	public boolean isPricingEnabled() { return config.isPricingEnabled(); }

	@Override
	public boolean arePlotsWithoutPriceBlocked() { return config.arePlotsWithoutPriceBlocked(); }

	/**
	 * This is read at each call, so a change in the wrapped config shows up here immediately.
	 */
	@Override
	public boolean isApiAccessBlocked() { return config.isApiAccessBlocked(); }

	/**
	 * The Optional from the wrapped config is returned as is.
	 */
	@Override
	public Optional<PlotType> getPublicType() { return config.getPublicType(); }

	@Override
	public Optional<PlotType> getSandboxType() { return config.getSandboxType(); }

	@Override
	public boolean isOvercutCheckOnCreationDisabled() { return config.isOvercutCheckOnCreationDisabled(); }

	@Override
	public Optional<String> getPrefix() { return config.getPrefix(); }
	
	@Override
	public boolean arePlotSnapshotsEnabled() { return config.arePlotSnapshotsEnabled(); }

	@Override
	public ProtectionMode getPlotWorldsProtectMode() { return config.getPlotWorldsProtectMode(); }

	@Override
	public boolean shouldPlotWorldBeProtected(final World world) { return config.shouldPlotWorldBeProtected(world); }
}
