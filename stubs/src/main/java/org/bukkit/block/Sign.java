package org.bukkit.block;

import org.bukkit.DyeColor;

/**
 * Stand-in for the game server's API (not the server's own code): a sign's state; changes reach the world on update().
 */
public interface Sign extends BlockState {
	String getLine(int index);

	void setLine(int index, String line);

	DyeColor getColor();

	void setColor(DyeColor color);

	boolean isGlowingText();

	void setGlowingText(boolean glowing);
}
