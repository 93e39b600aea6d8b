/*
 * Saves and restores a brewing stand's brewing time, custom name, lock, fuel level and contents.
 * The layout is an int, a flag with an optional name, a flag with an optional lock, an int, and
 * then the snapshot inventory encoded as one string. readFrom reads these in the same order.
 */
package de.ixririx.plots.data;

import de.ixririx.plots.util.Base64;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.bukkit.block.BrewingStand;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.Inventory;

public final class BrewingStandConverter extends DataConverter<BrewingStand> {

	public void readFrom(DataInput in, BrewingStand state) throws IOException {
		state.setBrewingTime(in.readInt());
		if (in.readBoolean()) state.setCustomName(in.readUTF());
		if (in.readBoolean()) state.setLock(in.readUTF());
		state.setFuelLevel(in.readInt());
		Inventory stored = Base64.stringToInventory(in.readUTF());
		BrewerInventory invent = state.getSnapshotInventory();
		// Each slot is copied into the existing snapshot inventory, so the slot count comes from
		// the stand and not from the stored inventory.
		for (int i = 0; i < invent.getSize(); i++) invent.setItem(i, stored.getItem(i));
	}

	public void writeTo(DataOutput out, BrewingStand state) throws IOException {
		out.writeInt(state.getBrewingTime());
		if (state.getCustomName() != null) {
			out.writeBoolean(true);
			out.writeUTF(state.getCustomName());
		} else out.writeBoolean(false);
		if (state.getLock() != null) {
			out.writeBoolean(true);
			out.writeUTF(state.getLock());
		} else out.writeBoolean(false);
		out.writeInt(state.getFuelLevel());
		out.writeUTF(Base64.inventoryToString(state.getSnapshotInventory()));
	}

}
