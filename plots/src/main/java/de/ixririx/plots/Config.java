/*
 * Declares a settings contract of getters only, covering plot worlds, protection, PvP, weather,
 * signs, pricing and plot types. Being sealed, it can be implemented only by WrapperConfig and
 * SuperConfig.
 */
package de.ixririx.plots;

import java.util.Optional;
import java.util.Set;

import org.bukkit.World;

/**
 * Any new implementation must be added to this permits list, or it will not compile.
 */
public sealed interface Config permits WrapperConfig, SuperConfig {

  Set<String> getNamesOfPlotWorlds();

  boolean arePlotSnapshotsEnabled();

  Optional<String> getPrefix();

  boolean areCommandsDisabled();

  boolean isPlotWorld(World world);

  ProtectionMode getPlotWorldsProtectMode();

  boolean shouldPlotWorldBeProtected(World world);

  PlotMode getPlotMode();

  boolean isPvPEnabled();

  boolean isHeigthControllingEnabled();

  boolean isFlyEnabledInPlotWorlds();

  boolean isRedstoneDisabled();

  boolean isWeatherDisabled();

  String getLanguage();

  int getSnowBlockChance();

  int getPackedIceChance();

  boolean isBlueIceEnabled();

  boolean canOwnerBeSet();

  SignType getDefaultSign();

  ExplosionMode getExplosionMode();

  String getSignColor();

  boolean isPricingEnabled();

  boolean arePlotsWithoutPriceBlocked();

  boolean isApiAccessBlocked();

  /**
   * Both plot-type getters return Optional, so callers must handle an absent type.
   */
  Optional<PlotType> getPublicType();

  Optional<PlotType> getSandboxType();

  boolean isOvercutCheckOnCreationDisabled();
}
