package standin;

import org.bukkit.block.Chest;
import org.bukkit.inventory.Inventory;

/**
 * Stand-in server (not the game server's code): a chest's state. Its inventory is the block's own
 * (changes show at once); the lock is a copy written back by update().
 */
public final class StandinChest extends StandinBlockState implements Chest {
	private String lock;

	public StandinChest(StandinBlock block) {
		super(block);
		lock = block.getWorld().cell(block.getX(), block.getY(), block.getZ()).lock;
	}

	@Override
	public String getLock() {
		return lock;
	}

	@Override
	public void setLock(String key) {
		lock = key;
	}

	@Override
	public Inventory getBlockInventory() {
		StandinBlock b = block();
		return b.getWorld().cell(b.getX(), b.getY(), b.getZ()).inventory;
	}

	@Override
	public boolean update() {
		super.update();
		StandinBlock b = block();
		b.getWorld().cell(b.getX(), b.getY(), b.getZ()).lock = lock;
		return true;
	}
}
