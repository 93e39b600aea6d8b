package org.bukkit;

/**
 * Stand-in for the game server's API (not the server's own code): dye colours.
 */
public enum DyeColor {
	WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY, LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK;
}
