/*
 * Round-trips a sculk shrieker's warning level as a single int, so readFrom and writeTo each
 * handle exactly four bytes of the stream.
 */
package de.ixririx.plots.data;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.bukkit.block.SculkShrieker;

public final class SculkShriekerConverter extends DataConverter<SculkShrieker>{

	@Override
	public void readFrom(DataInput in, SculkShrieker state) throws IOException {
		state.setWarningLevel(in.readInt());
	}
	
	@Override
	public void writeTo(DataOutput out, SculkShrieker state) throws IOException {
		out.writeInt(state.getWarningLevel());
	}

}
