package de.ixririx.plots.data;

import de.ixririx.plots.util.Base64;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.bukkit.block.Dispenser;
import org.bukkit.inventory.Inventory;

public final class DispenserConverter extends DataConverter<Dispenser> {

	/**
	 * Name and lock are flag-prefixed optionals; the inventory follows as one encoded string.
	 */
	@Override
	public void readFrom(DataInput in, Dispenser state) throws IOException {
		if (in.readBoolean()) state.setCustomName(in.readUTF());
		if (in.readBoolean()) state.setLock(in.readUTF());
		Inventory stored = Base64.stringToInventory(in.readUTF());
		Inventory invent = state.getSnapshotInventory();
		for (int i = 0; i < invent.getSize(); i++)
			invent.setItem(i, stored.getItem(i));
	}

	@Override
	public void writeTo(DataOutput out, Dispenser state) throws IOException {
		if (state.getCustomName() != null) {
			out.writeBoolean(true);
			out.writeUTF(state.getCustomName());
		} else out.writeBoolean(false);
		if (state.getLock() != null) {
			out.writeBoolean(true);
			out.writeUTF(state.getLock());
		} else out.writeBoolean(false);
		// Writes the snapshot inventory held by this state; readFrom fills that inventory slot by
		// slot, and update() then writes it to the block.
		out.writeUTF(Base64.inventoryToString(state.getSnapshotInventory()));
	}
}
