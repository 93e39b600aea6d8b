/*
 * Holds a material and any properties given, unchecked and sorted by name; every instance is a
 * Candle, unlike server data.
 */
package standin;

import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Candle;

/**
 * Stand-in server (not the game server's code): block data as a material with text properties,
 * written like "minecraft:candle[lit=true]". One class serves every kind, candles included.
 */
public final class StandinBlockData implements Candle {
	private final Material material;
	private final TreeMap<String, String> properties;

	public StandinBlockData(Material material) {
		this(material, Map.of());
	}

	public StandinBlockData(Material material, Map<String, String> properties) {
		this.material = material;
		this.properties = new TreeMap<>(properties);
	}

	/** Reads text like "minecraft:stone" or "candle[lit=true,candles=2]"; unknown names throw. */
	public static StandinBlockData parse(String text) {
		String s = text.trim();
		Map<String, String> props = new TreeMap<>();
		int open = s.indexOf('[');
		if (open >= 0) {
			if (!s.endsWith("]")) {
				throw new IllegalArgumentException("Bad block data: " + text);
			}
			String inner = s.substring(open + 1, s.length() - 1);
			s = s.substring(0, open);
			for (String pair : inner.split(",")) {
				if (pair.isBlank()) {
					continue;
				}
				int eq = pair.indexOf('=');
				if (eq < 0) {
					throw new IllegalArgumentException("Bad block data: " + text);
				}
				props.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
		if (s.startsWith("minecraft:")) {
			s = s.substring("minecraft:".length());
		}
		return new StandinBlockData(Material.valueOf(s.toUpperCase()), props);
	}

	public Material getMaterial() {
		return material;
	}

	@Override
	public boolean isLit() {
		return "true".equals(properties.get("lit"));
	}

	@Override
	public String getAsString() {
		// Writes only the properties given, where the server writes all of the block's properties.
		StringBuilder sb = new StringBuilder("minecraft:").append(material.name().toLowerCase());
		if (!properties.isEmpty()) {
			sb.append('[');
			properties.forEach((k, v) -> sb.append(k).append('=').append(v).append(','));
			sb.setCharAt(sb.length() - 1, ']');
		}
		return sb.toString();
	}

	@Override
	public StandinBlockData clone() {
		return new StandinBlockData(material, properties);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof StandinBlockData && ((StandinBlockData) o).getAsString().equals(getAsString());
	}

	@Override
	public int hashCode() {
		return getAsString().hashCode();
	}

	@Override
	public String toString() {
		return getAsString();
	}
}
