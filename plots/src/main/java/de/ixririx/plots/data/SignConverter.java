/*
 * Writes a sign's four text lines, its glowing flag and its dye colour name, and reads them back
 * in the same order.
 */
package de.ixririx.plots.data;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.bukkit.DyeColor;
import org.bukkit.block.Sign;

public final class SignConverter extends DataConverter<Sign>{

	@Override
	public void readFrom(DataInput in, Sign state) throws IOException {
		for(int i = 0; i < 4; i++)
			state.setLine(i, in.readUTF());
		state.setGlowingText(in.readBoolean());
		// The colour name is upper-cased before DyeColor.valueOf so that it matches the constant
		// names.
		state.setColor(DyeColor.valueOf(in.readUTF().toUpperCase()));
	}

	@Override
	public void writeTo(DataOutput out, Sign state) throws IOException {
		for(int i = 0; i < 4; i++)
			out.writeUTF(state.getLine(i));
		out.writeBoolean(state.isGlowingText());
		out.writeUTF(state.getColor().toString().toUpperCase());
	}

}
