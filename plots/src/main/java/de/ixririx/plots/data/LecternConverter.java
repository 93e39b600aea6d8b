/*
 * Converts a lectern's block state to and from a binary stream, storing its snapshot inventory as
 * one encoded UTF string and its page as an int.
 */
package de.ixririx.plots.data;

import de.ixririx.plots.util.Base64;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.bukkit.block.Lectern;
import org.bukkit.inventory.Inventory;

/**
 * The inventory comes first and the page number follows, so both methods must keep this order.
 */
public final class LecternConverter extends DataConverter<Lectern>{

	@Override
	public void readFrom(DataInput in, Lectern state) throws IOException {
		Inventory stored = Base64.stringToInventory(in.readUTF());
		Inventory invent = state.getSnapshotInventory();
		// Slots are copied up to the snapshot's size, so any extra stored slots are ignored.
		for(int i = 0; i < invent.getSize(); i++)
			invent.setItem(i, stored.getItem(i));
		state.setPage(in.readInt());
	}

	@Override
	public void writeTo(DataOutput out, Lectern state) throws IOException {
		// writeUTF fails with UTFDataFormatException if the encoded string exceeds 65535 bytes.
		out.writeUTF(Base64.inventoryToString(state.getSnapshotInventory()));
		out.writeInt(state.getPage());
	}

}
