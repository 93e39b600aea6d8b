/*
 * Saves and restores a furnace block's state as a fixed sequence of binary fields: burn time,
 * optional custom name and lock, cook time, total cook time, then the inventory encoded as one
 * string. The stream carries no field tags, so readFrom must consume the fields in exactly the
 * order that writeTo emits them.
 */
package de.ixririx.plots.data;

import de.ixririx.plots.util.Base64;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.bukkit.block.Furnace;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.Inventory;

public final class FurnaceConverter extends DataConverter<Furnace>{

	@Override
	public void readFrom(DataInput in, Furnace state) throws IOException {
		state.setBurnTime(in.readShort());
		// A boolean flag comes before each optional string, and the string is read only when the
		// flag is true. When the flag is false, the state's current name or lock is left
		// unchanged.
		if(in.readBoolean())
			state.setCustomName(in.readUTF());
		if(in.readBoolean())
			state.setLock(in.readUTF());
		state.setCookTime(in.readShort());
		state.setCookTimeTotal(in.readInt());
		// The decoded inventory is separate from the block, so its items are copied slot by slot
		// into the state's snapshot inventory, which update() writes to the block.
		FurnaceInventory inv = state.getSnapshotInventory();
		Inventory stored = Base64.stringToInventory(in.readUTF());
		for(int i = 0; i < inv.getSize(); i++)
			inv.setItem(i, stored.getItem(i));
	}
	
	@Override
	public void writeTo(DataOutput out, Furnace state) throws IOException {
		out.writeShort(state.getBurnTime());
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
		out.writeShort(state.getCookTime());
		out.writeInt(state.getCookTimeTotal());
		out.writeUTF(Base64.inventoryToString(state.getSnapshotInventory()));
	}

}
