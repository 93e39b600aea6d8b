package org.bukkit.configuration;

import java.util.List;

/**
 * Stand-in for the game server's API (not the server's own code): a section of a configuration; paths use dots ("a.b.c").
 */
public interface ConfigurationSection {
	/** True when a value (or a section) is at the path. */
	boolean contains(String path);

	/** Puts a value at the path, making sections on the way; null removes it. */
	void set(String path, Object value);

	ConfigurationSection createSection(String path);

	ConfigurationSection getConfigurationSection(String path);

	boolean isConfigurationSection(String path);

	String getString(String path);

	boolean isString(String path);

	int getInt(String path);

	boolean isInt(String path);

	boolean getBoolean(String path);

	boolean isBoolean(String path);

	/** The list at the path with its items as text; empty when there is no list. */
	List<String> getStringList(String path);

	boolean isList(String path);
}
