package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

/**
 * Stand-in server (not the game server's code): a copy of a block's kind; update() writes a
 * changed kind back.
 */
public class StandinBlockState implements BlockState {
	private final StandinBlock block;
	private Material type;

	public StandinBlockState(StandinBlock block) {
		this.block = block;
		this.type = block.getType();
	}

	@Override
	public Material getType() {
		return type;
	}

	@Override
	public void setType(Material type) {
		this.type = type;
	}

	@Override
	public Location getLocation() {
		return block.getLocation();
	}

	@Override
	public World getWorld() {
		return block.getWorld();
	}

	@Override
	public Block getBlock() {
		return block;
	}

	protected StandinBlock block() {
		return block;
	}

	@Override
	public boolean update() {
		if (block.getType() != type) {
			block.setType(type);
		}
		return true;
	}
}
