/*
 * Compares stacks only by type and amount; this stub has no item meta, unlike Bukkit.
 */
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.Objects;

import org.bukkit.Material;

/**
 * Stand-in for the game server's API (not the server's own code): a number of items of one kind.
 */
public class ItemStack implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	private Material type;
	private int amount;

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	@Override
	public ItemStack clone() {
		return new ItemStack(type, amount);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ItemStack && ((ItemStack) o).type == type && ((ItemStack) o).amount == amount;
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, amount);
	}

	@Override
	public String toString() {
		return "ItemStack{" + type + " x " + amount + "}";
	}
}
