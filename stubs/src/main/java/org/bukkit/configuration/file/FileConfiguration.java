package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the game server's API (not the server's own code): a configuration that can be written to a file. Values live in nested maps.
 */
public abstract class FileConfiguration extends Section {

	/** The whole configuration as text. */
	public abstract String saveToString();

	/** Replaces the contents by those read from text. */
	public abstract void loadFromString(String text);

	public void save(File file) throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		java.nio.file.Files.writeString(file.toPath(), saveToString());
	}

	/** Replaces the contents by nested maps (maps become sections). */
	protected void fromMap(Map<?, ?> map) {
		values.clear();
		fill(map);
	}
}
