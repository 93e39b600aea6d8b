package org.bukkit.block;

import java.util.List;

import org.bukkit.DyeColor;
import org.bukkit.block.banner.Pattern;

/**
 * Stand-in for the game server's API (not the server's own code): a banner's state.
 */
public interface Banner extends BlockState {
	DyeColor getBaseColor();

	void setBaseColor(DyeColor color);

	List<Pattern> getPatterns();

	void setPatterns(List<Pattern> patterns);
}
