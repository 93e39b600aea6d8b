/*
 * Saves and restores a beacon's custom name, lock and two effects. Each of the four values is
 * written as a presence flag and, when the flag is true, one string; readFrom reads them back in
 * the same order, so the two methods must stay in step.
 */
package de.ixririx.plots.data;

import de.ixririx.plots.util.Base64;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.bukkit.block.Beacon;

public final class BeaconConverter extends DataConverter<Beacon> {

	@SuppressWarnings("deprecation")
	@Override
	public void readFrom(DataInput in, Beacon state) throws IOException {
		if (in.readBoolean()) state.setCustomName(in.readUTF());
		if (in.readBoolean()) state.setLock(in.readUTF());
		// The stored string decodes to a whole potion effect, but only its type is set on the
		// beacon; any other values it carries are not applied.
		if (in.readBoolean()) state.setPrimaryEffect(Base64.stringToPotionEffect(in.readUTF()).getType());
		if (in.readBoolean()) state.setSecondaryEffect(Base64.stringToPotionEffect(in.readUTF()).getType());
	}

	@SuppressWarnings("deprecation")
	@Override
	public void writeTo(DataOutput out, Beacon state) throws IOException {
		if (state.getCustomName() != null) {
			out.writeBoolean(true);
			out.writeUTF(state.getCustomName());
		} else out.writeBoolean(false);
		if (state.getLock() != null) {
			out.writeBoolean(true);
			out.writeUTF(state.getLock());
		} else out.writeBoolean(false);
		// A null effect writes only a false flag, and readFrom then leaves that effect unchanged.
		if (state.getPrimaryEffect() != null) {
			out.writeBoolean(true);
			out.writeUTF(Base64.potionEffectToString(state.getPrimaryEffect()));
		} else out.writeBoolean(false);
		if (state.getSecondaryEffect() != null) {
			out.writeBoolean(true);
			out.writeUTF(Base64.potionEffectToString(state.getSecondaryEffect()));
		} else out.writeBoolean(false);
	}

}
