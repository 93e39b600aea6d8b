/*
 * Serializes a dropper's custom name, lock and slot contents to a binary stream and restores them
 * onto a dropper state, with readFrom consuming the fields in exactly the order writeTo emits
 * them.
 */
package de.ixririx.plots.data;

import de.ixririx.plots.util.Base64;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.bukkit.block.Dropper;
import org.bukkit.inventory.Inventory;

public final class DropperConverter extends DataConverter<Dropper> {

	/**
	 * Same layout as the dispenser: name flag, lock flag, encoded inventory.
	 */
	@Override
	public void readFrom(DataInput in, Dropper state) throws IOException {
		if (in.readBoolean()) state.setCustomName(in.readUTF());
		if (in.readBoolean()) state.setLock(in.readUTF());
		Inventory stored = Base64.stringToInventory(in.readUTF());
		// Items go into the state's snapshot inventory, so the block itself changes only once this
		// state is applied.
		Inventory invent = state.getSnapshotInventory();
		// Every target slot is overwritten, so empty stored slots clear existing items.
		for (int i = 0; i < invent.getSize(); i++) invent.setItem(i, stored.getItem(i));
	}

	@Override
	public void writeTo(DataOutput out, Dropper state) throws IOException {
		// With no name, only a false flag is written, and readFrom then leaves the state's current
		// name in place.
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
