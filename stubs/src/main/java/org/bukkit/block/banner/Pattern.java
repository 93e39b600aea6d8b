package org.bukkit.block.banner;

import java.io.Serializable;

import org.bukkit.DyeColor;

/**
 * Stand-in for the game server's API (not the server's own code): one layer of a banner, a colour and a pattern name.
 */
public class Pattern implements Serializable {
	private static final long serialVersionUID = 1L;
	private final DyeColor color;
	private final String type;

	public Pattern(DyeColor color, String type) {
		this.color = color;
		this.type = type;
	}

	public DyeColor getColor() {
		return color;
	}

	public String getType() {
		return type;
	}
}
