/*
 * Saves and restores a chest's lock and contents: a lock flag with an optional lock string, then
 * the inventory encoded as one string.
 */
package de.ixririx.plots.data;

import de.ixririx.plots.util.Base64;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.bukkit.block.Chest;
import org.bukkit.inventory.Inventory;

public final class ChestConverter extends DataConverter<Chest> {

	public void readFrom(DataInput in, Chest state) throws IOException {
		if (in.readBoolean()) state.setLock(in.readUTF());
		// readFrom copies into the snapshot inventory, while writeTo reads the block inventory.
		Inventory stored = Base64.stringToInventory(in.readUTF());
		Inventory invent = state.getSnapshotInventory();
		for (int i = 0; i < invent.getSize(); i++) {
			invent.setItem(i, stored.getItem(i));
		}
	}

	public void writeTo(DataOutput out, Chest state) throws IOException {
		if (state.getLock() != null) {
			out.writeBoolean(true);
			out.writeUTF(state.getLock());
		} else out.writeBoolean(false);
		// The block inventory is saved, so a double chest saves only this half.
		out.writeUTF(Base64.inventoryToString(state.getBlockInventory()));
	}

}
