/*
 * Declares the read-only settings the plugin asks for: which worlds are plot worlds, the plot
 * mode, toggles for PvP, flying, redstone, weather, pricing and commands, and the chances and
 * types used in plot worlds. Nothing here stores values; an implementation supplies them.
 */
package de.ixririx.plots;

import java.util.Optional;

import org.bukkit.World;

public interface Config {

	public String[] getNamesOfPlotWorlds();

	public boolean arePlotSnapshotsEnabled();

	/**
	 * Optional, so callers must handle the case where no prefix is set.
	 */
	public Optional<String> getPrefix();

	public boolean areCommandsDisabled();

	public boolean isPlotWorld(World world);

	public PlotMode getPlotMode();

	public boolean isPvPEnabled();

	public boolean isHeigthControllingEnabled();

	public boolean isFlyEnabledInPlotWorlds();

	public boolean isRedstoneDisabled();

	public boolean isWeatherDisabled();

	public String getLanguage();

	public int getSnowBlockChance();

	public int getPackedIceChance();

	public boolean isBlueIceEnabled();

	public boolean canOwnerBeSet();

	public SignType getDefaultSign();

	public ExplosionMode getExplosionMode();

	public String getSignColor();

	public boolean isPricingEnabled();

	public boolean arePlotsWithoutPriceBlocked();

	public boolean isApiAccessBlocked();

	/**
	 * Both plot types are Optional, so either may be unset and callers must check before use.
	 */
	public Optional<PlotType> getPublicType();

	public Optional<PlotType> getSandboxType();

	public boolean isOvercutCheckOnCreationDisabled();
}
