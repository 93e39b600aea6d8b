package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the game server's API (not the server's own code): a configuration read from and written as YAML (through SnakeYAML).
 */
public class YamlConfiguration extends FileConfiguration {

	/** Reads the file; a missing or unreadable file gives an empty configuration. */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (!file.isFile()) {
			return config;
		}
		try {
			config.loadFromString(Files.readString(file.toPath()));
		} catch (IOException | RuntimeException e) {
			System.err.println("Cannot load " + file + ": " + e);
		}
		return config;
	}

	@Override
	public String saveToString() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		options.setIndent(2);
		Map<String, Object> map = toMap();
		return map.isEmpty() ? "" : new Yaml(options).dump(map);
	}

	@Override
	public void loadFromString(String text) {
		Object data = new Yaml().load(text);
		if (data != null && !(data instanceof Map)) {
			throw new IllegalArgumentException("The top of a configuration must be a map");
		}
		fromMap(data == null ? Map.of() : (Map<?, ?>) data);
	}
}
