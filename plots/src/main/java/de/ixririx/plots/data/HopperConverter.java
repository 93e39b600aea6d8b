/*
 * Serializes a hopper's custom name, lock and contents to a binary stream and reads them back in
 * the same order: two optional strings, each behind a flag, then one encoded inventory string.
 */
package de.ixririx.plots.data;

import de.ixririx.plots.util.Base64;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.bukkit.block.Hopper;
import org.bukkit.inventory.Inventory;

public final class HopperConverter extends DataConverter<Hopper>{

	@Override
	public void readFrom(DataInput in, Hopper state) throws IOException {
		if(in.readBoolean())
			state.setCustomName(in.readUTF());
		if(in.readBoolean())
			state.setLock(in.readUTF());
		Inventory stored = Base64.stringToInventory(in.readUTF());
		// Items are copied into the state's snapshot inventory, one slot per index.
		Inventory invent = state.getSnapshotInventory();
		for(int i = 0; i < invent.getSize(); i++)
			invent.setItem(i, stored.getItem(i));
	}

	/**
	 * When the name or lock is null, only a false flag is written, so readFrom reads no string for
	 * it. The inventory string is always written last.
	 */
	@Override
	public void writeTo(DataOutput out, Hopper state) throws IOException {
		if(state.getCustomName() != null) {
			out.writeBoolean(true);
			out.writeUTF(state.getCustomName());
		} else
			out.writeBoolean(false);
		if(state.getLock() != null) {
			out.writeBoolean(true);
			out.writeUTF(state.getLock());
		} else
			out.writeBoolean(false);
		out.writeUTF(Base64.inventoryToString(state.getSnapshotInventory()));
	}

}
