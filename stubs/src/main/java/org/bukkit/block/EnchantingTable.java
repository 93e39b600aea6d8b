package org.bukkit.block;

/**
 * Stand-in for the game server's API (not the server's own code): an enchanting table's state.
 */
public interface EnchantingTable extends BlockState {
	String getCustomName();

	void setCustomName(String name);
}
