package standin;

import org.bukkit.block.Chest;
import org.bukkit.inventory.Inventory;

/**
 * Stand-in server (not the game server's code): a chest's state. Its block inventory is the block's
 * own (changes show at once); the lock and the snapshot inventory are copies written back by
 * update().
 */
public final class StandinChest extends StandinBlockState implements Chest {
	private String lock;
	private final StandinInventory snapshot = new StandinInventory(27);

	public StandinChest(StandinBlock block) {
		super(block);
		lock = block.getWorld().cell(block.getX(), block.getY(), block.getZ()).lock;
		snapshot.setContents(StandinTileState.clones(getBlockInventory().getContents()));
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
	public Inventory getSnapshotInventory() {
		return snapshot;
	}

	@Override
	public boolean update() {
		super.update();
		StandinBlock b = block();
		b.getWorld().cell(b.getX(), b.getY(), b.getZ()).lock = lock;
		getBlockInventory().setContents(StandinTileState.clones(snapshot.getContents()));
		return true;
	}
}
