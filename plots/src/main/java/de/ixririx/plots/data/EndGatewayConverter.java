package de.ixririx.plots.data;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.EndGateway;

public final class EndGatewayConverter extends DataConverter<EndGateway> {

	@Override
	public void readFrom(DataInput in, EndGateway state) throws IOException {
		// Order: age, exact-teleport flag, optional world name, block x, y, z.
		state.setAge(in.readLong());
		state.setExactTeleport(in.readBoolean());
		World w = null;
		// The world stays null when no name was stored or no world by that name is loaded, and
		// the gateway then gets no exit.
		if (in.readBoolean()) w = Bukkit.getWorld(in.readUTF());
		int x = in.readInt(), y = in.readInt(), z = in.readInt();
		state.setExitLocation(w == null ? null : new Location(w, x, y, z));
	}

	@Override
	public void writeTo(DataOutput out, EndGateway state) throws IOException {
		out.writeLong(state.getAge());
		out.writeBoolean(state.isExactTeleport());
		Location loc = state.getExitLocation();
		// A gateway without an exit is written as an exit without a world.
		if (loc == null) loc = new Location(null, 0, 0, 0);
		World w = loc.getWorld();
		if (w != null) {
			out.writeBoolean(true);
			out.writeUTF(w.getName());
		} else out.writeBoolean(false);
		// Coordinates are floored to block ints, e.g. x 10.7 becomes 10 and -0.5 becomes -1.
		out.writeInt(loc.getBlockX());
		out.writeInt(loc.getBlockY());
		out.writeInt(loc.getBlockZ());
	}

}
