/*
 * Each read and write goes through the world's block data at this position; getState makes a new
 * snapshot by the current kind.
 */
package standin;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;

/**
 * Stand-in server (not the game server's code): a view of one block of a stand-in world.
 */
public final class StandinBlock implements Block {
	private final StandinWorld world;
	private final int x;
	private final int y;
	private final int z;

	public StandinBlock(StandinWorld world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	@Override
	public Material getType() {
		return world.getData(x, y, z).getMaterial();
	}

	@Override
	public void setType(Material type) {
		world.setData(x, y, z, new StandinBlockData(type));
	}

	@Override
	public StandinBlockData getBlockData() {
		return world.getData(x, y, z).clone();
	}

	@Override
	public void setBlockData(BlockData data) {
		world.setData(x, y, z, StandinBlockData.parse(data.getAsString()));
	}

	@Override
	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	@Override
	public StandinWorld getWorld() {
		return world;
	}

	@Override
	public BlockState getState() {
		Material type = getType();
		if (type.name().endsWith("_SIGN")) {
			return new StandinSign(this);
		} else if (type == Material.CHEST || type == Material.TRAPPED_CHEST) {
			return new StandinChest(this);
		}
		BlockState tile = StandinTileState.of(this, type);
		return tile != null ? tile : new StandinBlockState(this);
	}

	@Override
	public boolean breakNaturally() {
		if (getType() == Material.AIR) {
			return false;
		}
		setType(Material.AIR);
		return true;
	}

	/**
	 * Only AIR counts as empty here, where the server also counts CAVE_AIR and VOID_AIR as empty.
	 */
	@Override
	public boolean isEmpty() {
		return getType() == Material.AIR;
	}

	@Override
	public boolean isLiquid() {
		return getType() == Material.WATER || getType() == Material.LAVA;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof StandinBlock)) {
			return false;
		}
		StandinBlock b = (StandinBlock) o;
		return b.world == world && b.x == x && b.y == y && b.z == z;
	}

	@Override
	public int hashCode() {
		return Objects.hash(world.getName(), x, y, z);
	}

	@Override
	public String toString() {
		return "StandinBlock{" + world.getName() + " " + x + "," + y + "," + z + " " + getType() + "}";
	}
}
