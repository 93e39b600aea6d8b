/*
 * Saves the four item slots of a campfire. Each slot becomes a flag, and a true flag is followed
 * by the encoded item, its cook time and its total cook time.
 */
package de.ixririx.plots.data;

import de.ixririx.plots.util.Base64;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.bukkit.Material;
import org.bukkit.block.Campfire;
import org.bukkit.inventory.ItemStack;

public final class CampfireConverter extends DataConverter<Campfire> {

	public void readFrom(DataInput in, Campfire state) throws IOException {
		for (int i = 0; i < 4; i++) {
			if (in.readBoolean()) {
				state.setItem(i, Base64.stringToItemStack(in.readUTF()));
				state.setCookTime(i, in.readInt());
				state.setCookTimeTotal(i, in.readInt());
			}
		}
	}

	public void writeTo(DataOutput out, Campfire state) throws IOException {
		for (int i = 0; i < 4; i++) {
			ItemStack stack = state.getItem(i);
			// Null, air and zero-amount stacks all count as empty. For example, items only in
			// slots 0 and 2 give true, data, false, true, data, false.
			if (stack == null || stack.getType() == Material.AIR || stack.getAmount() == 0) {
				out.writeBoolean(false);
			} else {
				out.writeBoolean(true);
				out.writeUTF(Base64.itemStackToString(stack));
				out.writeInt(state.getCookTime(i));
				out.writeInt(state.getCookTimeTotal(i));
			}
		}
	}

}
