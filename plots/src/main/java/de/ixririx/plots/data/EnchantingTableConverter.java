/*
 * Saves an enchanting table's optional custom name as a presence flag followed by the name string,
 * and restores it in the same order.
 */
package de.ixririx.plots.data;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.bukkit.block.EnchantingTable;

public final class EnchantingTableConverter extends DataConverter<EnchantingTable> {

	public void readFrom(DataInput in, EnchantingTable state) throws IOException {
		// A false flag leaves the table's current name unchanged.
		if (in.readBoolean())
			state.setCustomName(in.readUTF());
	}

	public void writeTo(DataOutput out, EnchantingTable state) throws IOException {
		if (state.getCustomName() != null) {
			out.writeBoolean(true);
			out.writeUTF(state.getCustomName());
		} else
			out.writeBoolean(false);
	}

}
