/*
 * Saves a blast furnace block state to a binary stream and restores it: writeTo emits the burn
 * time, an optional name and lock, the cook progress and the encoded inventory, and readFrom reads
 * them back in exactly that order onto a given state.
 */
package de.ixririx.plots.data;

import de.ixririx.plots.util.Base64;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.bukkit.block.BlastFurnace;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.Inventory;

public final class BlastFurnaceConverter extends DataConverter<BlastFurnace> {

	/**
	 * Field order: burn time (short), name, lock, cook time (short), total cook time (int),
	 * inventory; writeTo must match.
	 */
	public void readFrom(DataInput in, BlastFurnace state) throws IOException {
		state.setBurnTime(in.readShort());
		if (in.readBoolean()) state.setCustomName(in.readUTF());
		if (in.readBoolean()) state.setLock(in.readUTF());
		state.setCookTime(in.readShort());
		state.setCookTimeTotal(in.readInt());
		FurnaceInventory inv = state.getSnapshotInventory();
		// The inventory string comes last in the stream, so it is decoded only after every scalar
		// field has been consumed.
		Inventory stored = Base64.stringToInventory(in.readUTF());
		// Every furnace slot is overwritten from the stored inventory.
		for (int i = 0; i < inv.getSize(); i++) inv.setItem(i, stored.getItem(i));
	}
	
	public void writeTo(DataOutput out, BlastFurnace state) throws IOException {
		out.writeShort(state.getBurnTime());
		// A missing name or lock is written as a lone false flag, so readFrom then skips the
		// setter and the state keeps whatever it already had.
		if (state.getCustomName() != null) {
			out.writeBoolean(true);
			out.writeUTF(state.getCustomName());
		} else out.writeBoolean(false);
		if (state.getLock() != null) {
			out.writeBoolean(true);
			out.writeUTF(state.getLock());
		} else out.writeBoolean(false);
		out.writeShort(state.getCookTime());
		// Total cook time is written as a full int while cook time is a short, matching the
		// readInt and readShort calls in readFrom.
		out.writeInt(state.getCookTimeTotal());
		out.writeUTF(Base64.inventoryToString(state.getSnapshotInventory()));
	}

}
