package standin;

import org.bukkit.Material;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Stand-in server (not the game server's code): slots of items; also serves as a player's
 * inventory (main hand = slot 0, plus an off hand) and as furnace and brewing stand slots.
 */
public final class StandinInventory implements PlayerInventory, FurnaceInventory, BrewerInventory {
	private final ItemStack[] items;

	public StandinInventory(int size) {
		items = new ItemStack[size];
	}

	@Override
	public synchronized int getSize() {
		return items.length;
	}

	@Override
	public synchronized ItemStack getItem(int index) {
		return items[index];
	}

	@Override
	public synchronized void setItem(int index, ItemStack item) {
		items[index] = empty(item) ? null : item;
	}

	@Override
	public synchronized ItemStack[] getContents() {
		return items.clone();
	}

	@Override
	public synchronized void setContents(ItemStack[] contents) {
		if (contents.length > items.length) {
			throw new IllegalArgumentException("Too many items: " + contents.length + " > " + items.length);
		}
		for (int i = 0; i < items.length; i++) {
			setItem(i, i < contents.length ? contents[i] : null);
		}
	}

	@Override
	public synchronized ItemStack getItemInMainHand() {
		// Fixed to slot 0, while Bukkit's main hand is the player's selected hotbar slot.
		return items.length == 0 || items[0] == null ? new ItemStack(Material.AIR, 0) : items[0];
	}

	public synchronized void setItemInMainHand(ItemStack item) {
		setItem(0, item);
	}

	@Override
	public synchronized ItemStack getItemInOffHand() {
		// Always air, unlike Bukkit, which returns the item in the off-hand slot.
		return new ItemStack(Material.AIR, 0);
	}

	private static boolean empty(ItemStack item) {
		return item == null || item.getType() == Material.AIR || item.getAmount() <= 0;
	}
}
