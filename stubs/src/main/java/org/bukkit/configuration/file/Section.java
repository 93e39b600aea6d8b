/*
 * Keeps values in an insertion-ordered map and reaches into sub-sections by splitting a path at
 * its first dot, for reading and writing alike.
 */
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Stand-in for the game server's API (not the server's own code): a section of a configuration,
 * keys to values or to sub-sections; dotted paths reach into sub-sections.
 */
class Section implements ConfigurationSection {
	final Map<String, Object> values = new LinkedHashMap<>();

	private Object get(String path) {
		int dot = path.indexOf('.');
		if (dot < 0) {
			return values.get(path);
		}
		Object sub = values.get(path.substring(0, dot));
		return sub instanceof Section ? ((Section) sub).get(path.substring(dot + 1)) : null;
	}

	@Override
	public boolean contains(String path) {
		return get(path) != null;
	}

	@Override
	public void set(String path, Object value) {
		int dot = path.indexOf('.');
		if (dot < 0) {
			if (value == null) {
				values.remove(path);
			} else if (value instanceof Map) {
				Section s = new Section();
				s.fill((Map<?, ?>) value);
				values.put(path, s);
			} else {
				values.put(path, value);
			}
			return;
		}
		String key = path.substring(0, dot);
		Object sub = values.get(key);
		if (!(sub instanceof Section)) {
			if (value == null) {
				return;
			}
			sub = new Section();
			values.put(key, sub);
		}
		((Section) sub).set(path.substring(dot + 1), value);
	}

	@Override
	public ConfigurationSection createSection(String path) {
		Section s = new Section();
		set(path, s);
		return s;
	}

	@Override
	public ConfigurationSection getConfigurationSection(String path) {
		Object o = get(path);
		return o instanceof Section ? (Section) o : null;
	}

	@Override
	public boolean isConfigurationSection(String path) {
		return get(path) instanceof Section;
	}

	@Override
	public String getString(String path) {
		Object o = get(path);
		return o == null || o instanceof Section ? null : o.toString();
	}

	@Override
	public boolean isString(String path) {
		return get(path) instanceof String;
	}

	@Override
	public int getInt(String path) {
		Object o = get(path);
		return o instanceof Number ? ((Number) o).intValue() : 0;
	}

	@Override
	public boolean isInt(String path) {
		return get(path) instanceof Integer;
	}

	@Override
	public boolean getBoolean(String path) {
		return get(path) instanceof Boolean ? (Boolean) get(path) : false;
	}

	@Override
	public boolean isBoolean(String path) {
		return get(path) instanceof Boolean;
	}

	@Override
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		Object o = get(path);
		if (o instanceof List) {
			// Any item other than a map or list is kept through toString, whereas Bukkit keeps
			// only strings and primitive wrappers.
			for (Object item : (List<?>) o) {
				if (item != null && !(item instanceof Map) && !(item instanceof List)) {
					list.add(item.toString());
				}
			}
		}
		return list;
	}

	@Override
	public boolean isList(String path) {
		return get(path) instanceof List;
	}

	void fill(Map<?, ?> map) {
		for (Map.Entry<?, ?> e : map.entrySet()) {
			set(String.valueOf(e.getKey()), e.getValue());
		}
	}

	Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : values.entrySet()) {
			Object v = e.getValue();
			map.put(e.getKey(), v instanceof Section ? ((Section) v).toMap() : v);
		}
		return map;
	}
}
