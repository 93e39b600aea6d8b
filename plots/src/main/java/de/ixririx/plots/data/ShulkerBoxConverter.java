/*
 * Saves and restores a shulker box's custom name, lock and items with the same layout as the
 * hopper converter. The optional name and lock each come behind a flag, and the inventory follows
 * as one encoded string.
 */
package de.ixririx.plots.data;

import de.ixririx.plots.util.Base64;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.bukkit.block.ShulkerBox;
import org.bukkit.inventory.Inventory;

public final class ShulkerBoxConverter extends DataConverter<ShulkerBox>{

	@Override
	public void readFrom(DataInput in, ShulkerBox state) throws IOException {
		if(in.readBoolean())
			state.setCustomName(in.readUTF());
		if(in.readBoolean())
			state.setLock(in.readUTF());
		Inventory stored = Base64.stringToInventory(in.readUTF());
		Inventory invent = state.getSnapshotInventory();
		// Copy decoded items into the state's snapshot inventory, bounded by its size.
		for(int i = 0; i < invent.getSize(); i++)
			invent.setItem(i, stored.getItem(i));
	}

	@Override
	public void writeTo(DataOutput out, ShulkerBox state) throws IOException {
		// A null name writes only a false flag, so readFrom reads no string and leaves the name as
		// it is.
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
