/*
 * Saves and restores a barrel's custom name, lock and contents through a byte stream. writeTo
 * emits each optional string as a presence flag followed by the string, then the snapshot
 * inventory encoded as one string, and readFrom consumes the same fields in the same order.
 */
package de.ixririx.plots.data;

import de.ixririx.plots.util.Base64;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.bukkit.block.Barrel;
import org.bukkit.inventory.Inventory;

public final class BarrelConverter extends DataConverter<Barrel> {

	public void readFrom(DataInput in, Barrel state) throws IOException {
		// A false flag means no string follows and leaves the name the state already has.
		if (in.readBoolean()) state.setCustomName(in.readUTF());
		if (in.readBoolean()) state.setLock(in.readUTF());
		Inventory stored = Base64.stringToInventory(in.readUTF());
		Inventory invent = state.getSnapshotInventory();
		// Slots are copied into the existing snapshot inventory instead of replacing it.
		for (int i = 0; i < invent.getSize(); i++) {
			invent.setItem(i, stored.getItem(i));
		}
	}

	public void writeTo(DataOutput out, Barrel state) throws IOException {
		if (state.getCustomName() != null) {
			out.writeBoolean(true);
			out.writeUTF(state.getCustomName());
		} else out.writeBoolean(false);
		if (state.getLock() != null) {
			out.writeBoolean(true);
			out.writeUTF(state.getLock());
		} else out.writeBoolean(false);
		out.writeUTF(Base64.inventoryToString(state.getSnapshotInventory()));
	}

}
