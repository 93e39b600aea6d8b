package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.entity.Entity;

/**
 * Stand-in server (not the game server's code): a world whose blocks live in memory. Blocks never
 * set are flat ground: BEDROCK at y=-64, STONE up to y=59, DIRT y=60..63, GRASS_BLOCK at y=64, AIR
 * above.
 */
public final class StandinWorld implements World {
	public static final int MIN_Y = -64;
	public static final int GROUND_Y = 64;

	private final String name;
	private final Map<Pos, Cell> cells = new ConcurrentHashMap<>();
	private final Location spawn;
	private final double borderSize = 59_999_968;

	record Pos(int x, int y, int z) {
	}

	/** What a set block holds: its data and, for signs and chests, their contents. */
	static final class Cell {
		StandinBlockData data;
		String[] lines = {"", "", "", ""};
		DyeColor color = DyeColor.BLACK;
		boolean glowing;
		StandinInventory inventory = new StandinInventory(27);
		String lock;

		Cell(StandinBlockData data) {
			this.data = data;
		}
	}

	public StandinWorld(String name) {
		this.name = name;
		this.spawn = new Location(this, 0.5, GROUND_Y + 1, 0.5);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public StandinBlock getBlockAt(int x, int y, int z) {
		return new StandinBlock(this, x, y, z);
	}

	@Override
	public Location getSpawnLocation() {
		return spawn.clone();
	}

	@Override
	public WorldBorder getWorldBorder() {
		return location -> Math.abs(location.getX()) <= borderSize / 2 && Math.abs(location.getZ()) <= borderSize / 2;
	}

	@Override
	public <T extends Entity> T spawn(Location location, Class<T> kind, Consumer<T> function) {
		if (!kind.isAssignableFrom(StandinBee.class)) {
			throw new IllegalArgumentException("The stand-in world can only spawn bees, not " + kind.getSimpleName());
		}
		T entity = kind.cast(new StandinBee(new Location(this, location.getX(), location.getY(), location.getZ())));
		if (function != null) {
			function.accept(entity);
		}
		return entity;
	}

	/** The kind a never-set block has. */
	public static Material groundAt(int y) {
		if (y > GROUND_Y) {
			return Material.AIR;
		} else if (y == GROUND_Y) {
			return Material.GRASS_BLOCK;
		} else if (y >= GROUND_Y - 4) {
			return Material.DIRT;
		} else if (y > MIN_Y) {
			return Material.STONE;
		}
		return y == MIN_Y ? Material.BEDROCK : Material.AIR;
	}

	StandinBlockData getData(int x, int y, int z) {
		Cell c = cells.get(new Pos(x, y, z));
		return c != null ? c.data : new StandinBlockData(groundAt(y));
	}

	/** Sets a block's data; its sign text, chest items and lock are reset. */
	void setData(int x, int y, int z, StandinBlockData data) {
		cells.put(new Pos(x, y, z), new Cell(data));
	}

	/** The cell of a block, made (holding its current data) when missing. */
	Cell cell(int x, int y, int z) {
		return cells.computeIfAbsent(new Pos(x, y, z), p -> new Cell(new StandinBlockData(groundAt(y))));
	}

	@Override
	public String toString() {
		return "StandinWorld{" + name + "}";
	}
}
