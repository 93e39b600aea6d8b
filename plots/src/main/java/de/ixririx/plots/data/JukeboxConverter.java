/*
 * Stores a jukebox's playing material by its enum name and its record as an encoded item string,
 * and restores both in that order.
 */
package de.ixririx.plots.data;

import de.ixririx.plots.util.Base64;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.bukkit.Material;
import org.bukkit.block.Jukebox;

public final class JukeboxConverter extends DataConverter<Jukebox>{

	@Override
	public void readFrom(DataInput in, Jukebox state) throws IOException {
		// The name is upper-cased before Material.valueOf, which throws on a name that matches no
		// constant.
		state.setPlaying(Material.valueOf(in.readUTF().toUpperCase()));
		state.setRecord(Base64.stringToItemStack(in.readUTF()));
	}

	@Override
	public void writeTo(DataOutput out, Jukebox state) throws IOException {
		out.writeUTF(state.getPlaying().toString().toUpperCase());
		out.writeUTF(Base64.itemStackToString(state.getRecord()));
	}

}
