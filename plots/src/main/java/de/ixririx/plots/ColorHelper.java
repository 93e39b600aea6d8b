/*
 * Turns ampersand colour codes such as "&c" into Bukkit ChatColor sequences, strips them from
 * text, and picks one ChatColor out of a text. All of it is static and stateless, and the codes
 * handled are the digits 0 to 9 and the lowercase letters a to f and k, l, m, n, o, r. Uppercase
 * codes such as "&C" are left as they are by every method.
 */
package de.ixririx.plots;

import org.bukkit.ChatColor;

final class ColorHelper {

	/**
	 * Three distinct mode values that getColorFromCode accepts: COLOR_MODE looks only at the
	 * colour codes 0 to f, FORMATTING_MODE only at k, l, m, n, o and r, and COLOR_FORMATTING_MODE
	 * at both; any other int makes it return null.
	 */
	public static final int COLOR_MODE = 114, COLOR_FORMATTING_MODE = 115, FORMATTING_MODE = 116;

	/**
	 * The patterns hold no regex metacharacters, so each replaceAll swaps the code literally; for
	 * example "&aHi &lyou" becomes the GREEN sequence, "Hi ", the BOLD sequence and "you".
	 */
	public static String convert(String line) {
		return line.replaceAll("&0", ChatColor.BLACK.toString()).replaceAll("&1", ChatColor.DARK_BLUE.toString())
				.replaceAll("&2", ChatColor.DARK_GREEN.toString()).replaceAll("&3", ChatColor.DARK_AQUA.toString())
				.replaceAll("&4", ChatColor.DARK_RED.toString()).replaceAll("&5", ChatColor.DARK_PURPLE.toString())
				.replaceAll("&6", ChatColor.GOLD.toString()).replaceAll("&7", ChatColor.GRAY.toString())
				.replaceAll("&8", ChatColor.DARK_GRAY.toString()).replaceAll("&9", ChatColor.BLUE.toString())
				.replaceAll("&a", ChatColor.GREEN.toString()).replaceAll("&b", ChatColor.AQUA.toString())
				.replaceAll("&c", ChatColor.RED.toString()).replaceAll("&d", ChatColor.LIGHT_PURPLE.toString())
				.replaceAll("&e", ChatColor.YELLOW.toString()).replaceAll("&f", ChatColor.WHITE.toString())
				.replaceAll("&k", ChatColor.MAGIC.toString()).replaceAll("&l", ChatColor.BOLD.toString())
				.replaceAll("&m", ChatColor.STRIKETHROUGH.toString()).replaceAll("&n", ChatColor.UNDERLINE.toString())
				.replaceAll("&o", ChatColor.ITALIC.toString()).replaceAll("&r", ChatColor.RESET.toString());
	}

	/**
	 * Deletes the same codes that convert translates and keeps the rest of the text, so "&c&lWarn"
	 * becomes "Warn". The contains check only skips a replaceAll when that code is absent, and a
	 * null text throws a NullPointerException at the first contains.
	 */
	public static String removeEveryColor(String text) {
		if (text.contains("&0"))
			text = text.replaceAll("&0", "");
		if (text.contains("&1"))
			text = text.replaceAll("&1", "");
		if (text.contains("&2"))
			text = text.replaceAll("&2", "");
		if (text.contains("&3"))
			text = text.replaceAll("&3", "");
		if (text.contains("&4"))
			text = text.replaceAll("&4", "");
		if (text.contains("&5"))
			text = text.replaceAll("&5", "");
		if (text.contains("&6"))
			text = text.replaceAll("&6", "");
		if (text.contains("&7"))
			text = text.replaceAll("&7", "");
		if (text.contains("&8"))
			text = text.replaceAll("&8", "");
		if (text.contains("&9"))
			text = text.replaceAll("&9", "");
		if (text.contains("&a"))
			text = text.replaceAll("&a", "");
		if (text.contains("&b"))
			text = text.replaceAll("&b", "");
		if (text.contains("&c"))
			text = text.replaceAll("&c", "");
		if (text.contains("&d"))
			text = text.replaceAll("&d", "");
		if (text.contains("&e"))
			text = text.replaceAll("&e", "");
		if (text.contains("&f"))
			text = text.replaceAll("&f", "");
		if (text.contains("&k"))
			text = text.replaceAll("&k", "");
		if (text.contains("&l"))
			text = text.replaceAll("&l", "");
		if (text.contains("&m"))
			text = text.replaceAll("&m", "");
		if (text.contains("&n"))
			text = text.replaceAll("&n", "");
		if (text.contains("&o"))
			text = text.replaceAll("&o", "");
		if (text.contains("&r"))
			text = text.replaceAll("&r", "");
		return text;
	}

	/**
	 * Returns the first match in the fixed order 0 to 9, a to f, then k to r, not the code that
	 * comes first in the text. For example "&l&c" gives RED under COLOR_FORMATTING_MODE and BOLD
	 * under FORMATTING_MODE.
	 */
	public static ChatColor getColorFromCode(String text, int mode) {
		// An unknown mode returns null before the text is even looked at, so a null result can
		// mean a bad mode, a null text or no matching code.
		if (mode != COLOR_MODE && mode != COLOR_FORMATTING_MODE && mode != FORMATTING_MODE)
			return null;
		if (text == null)
			return null;
		if (text.contains("&0") && (mode == COLOR_MODE || mode == COLOR_FORMATTING_MODE))
			return ChatColor.BLACK;
		if (text.contains("&1") && (mode == COLOR_MODE || mode == COLOR_FORMATTING_MODE))
			return ChatColor.DARK_BLUE;
		if (text.contains("&2") && (mode == COLOR_MODE || mode == COLOR_FORMATTING_MODE))
			return ChatColor.DARK_GREEN;
		if (text.contains("&3") && (mode == COLOR_MODE || mode == COLOR_FORMATTING_MODE))
			return ChatColor.DARK_AQUA;
		if (text.contains("&4") && (mode == COLOR_MODE || mode == COLOR_FORMATTING_MODE))
			return ChatColor.DARK_RED;
		if (text.contains("&5") && (mode == COLOR_MODE || mode == COLOR_FORMATTING_MODE))
			return ChatColor.DARK_PURPLE;
		if (text.contains("&6") && (mode == COLOR_MODE || mode == COLOR_FORMATTING_MODE))
			return ChatColor.GOLD;
		if (text.contains("&7") && (mode == COLOR_MODE || mode == COLOR_FORMATTING_MODE))
			return ChatColor.GRAY;
		if (text.contains("&8") && (mode == COLOR_MODE || mode == COLOR_FORMATTING_MODE))
			return ChatColor.DARK_GRAY;
		if (text.contains("&9") && (mode == COLOR_MODE || mode == COLOR_FORMATTING_MODE))
			return ChatColor.BLUE;
		if (text.contains("&a") && (mode == COLOR_MODE || mode == COLOR_FORMATTING_MODE))
			return ChatColor.GREEN;
		if (text.contains("&b") && (mode == COLOR_MODE || mode == COLOR_FORMATTING_MODE))
			return ChatColor.AQUA;
		if (text.contains("&c") && (mode == COLOR_MODE || mode == COLOR_FORMATTING_MODE))
			return ChatColor.RED;
		if (text.contains("&d") && (mode == COLOR_MODE || mode == COLOR_FORMATTING_MODE))
			return ChatColor.LIGHT_PURPLE;
		if (text.contains("&e") && (mode == COLOR_MODE || mode == COLOR_FORMATTING_MODE))
			return ChatColor.YELLOW;
		if (text.contains("&f") && (mode == COLOR_MODE || mode == COLOR_FORMATTING_MODE))
			return ChatColor.WHITE;
		// The formatting checks are reached only when the mode excludes colours or no colour code
		// was found, so under COLOR_FORMATTING_MODE a colour code always wins over a formatting
		// code.
		if (text.contains("&k") && (mode == COLOR_FORMATTING_MODE || mode == FORMATTING_MODE))
			return ChatColor.MAGIC;
		if (text.contains("&l") && (mode == COLOR_FORMATTING_MODE || mode == FORMATTING_MODE))
			return ChatColor.BOLD;
		if (text.contains("&m") && (mode == COLOR_FORMATTING_MODE || mode == FORMATTING_MODE))
			return ChatColor.STRIKETHROUGH;
		if (text.contains("&n") && (mode == COLOR_FORMATTING_MODE || mode == FORMATTING_MODE))
			return ChatColor.UNDERLINE;
		if (text.contains("&o") && (mode == COLOR_FORMATTING_MODE || mode == FORMATTING_MODE))
			return ChatColor.ITALIC;
		if (text.contains("&r") && (mode == COLOR_FORMATTING_MODE || mode == FORMATTING_MODE))
			return ChatColor.RESET;
		return null;
	}

	/**
	 * Checks that every character is either '&' or one of the code characters, so "&c&l" passes
	 * while "&x" or "&c text" fail at the first foreign character.
	 */
	@Deprecated(since = "1.15.3")
	public static boolean containsOnlyCodes(String color) {
		for (char c : color.toCharArray())
			if (c != '&' && c != '0' && c != '1' && c != '2' && c != '3' && c != '4' && c != '5' && c != '6' && c != '7' && c != '8' && c != '9' && c != 'a' && c != 'b' && c != 'c' && c != 'd'
					&& c != 'e' && c != 'f' && c != 'k' && c != 'l' && c != 'm' && c != 'n' && c != 'o' && c != 'r')
				return false;
		// At least one '&' is also required, so "" and "cl" give false although they hold no
		// foreign character, and "&&" gives true.
		return color.contains("&");
	}

}
