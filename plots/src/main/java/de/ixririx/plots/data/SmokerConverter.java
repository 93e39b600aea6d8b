/*
 * Saves and restores a smoker block with the same field layout as the furnace converter: burn
 * time, name and lock each behind a flag, cook time, total cook time and the encoded inventory.
 * Field order in readFrom mirrors writeTo exactly.
 */
package de.ixririx.plots.data;

import de.ixririx.plots.util.Base64;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.bukkit.block.Smoker;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.Inventory;

public final class SmokerConverter extends DataConverter<Smoker>{

	@Override
	public void readFrom(DataInput in, Smoker state) throws IOException {
		state.setBurnTime(in.readShort());
		if(in.readBoolean())
			state.setCustomName(in.readUTF());
		if(in.readBoolean())
			state.setLock(in.readUTF());
		state.setCookTime(in.readShort());
		state.setCookTimeTotal(in.readInt());
		// The decoded items are copied slot by slot into the snapshot inventory, which holds the
		// state's contents until the block state is applied.
		FurnaceInventory inv = state.getSnapshotInventory();
		Inventory stored = Base64.stringToInventory(in.readUTF());
		for(int i = 0; i < inv.getSize(); i++)
			inv.setItem(i, stored.getItem(i));
	}

	@Override
	public void writeTo(DataOutput out, Smoker state) throws IOException {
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
