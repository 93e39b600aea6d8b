/*
 * Stores a skull's owner profile behind a presence flag and restores it only when that flag is
 * true.
 */
package de.ixririx.plots.data;

import de.ixririx.plots.util.Base64;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.bukkit.block.Skull;

public final class SkullConverter extends DataConverter<Skull>{

	@Override
	public void readFrom(DataInput in, Skull state) throws IOException {
		if(in.readBoolean())
			state.setOwnerProfile(Base64.stringToPlayerProfile(in.readUTF()));
	}

	@Override
	public void writeTo(DataOutput out, Skull state) throws IOException {
		// hasOwner decides the flag, so a skull without an owner writes a single false byte.
		if(state.hasOwner()) {
			out.writeBoolean(true);
			out.writeUTF(Base64.playerProfileToString(state.getOwnerProfile()));
		} else
			out.writeBoolean(false);
	}

}
