/*
 * Saves the bees in a beehive and spawns matching bees back into a hive. The stream holds a bee
 * count, then, for each bee, a name flag and optional name, nectar, stung, health and adult flags.
 * readFrom spawns each bee as a live entity at the hive, binds it to that hive and adds it to the
 * given state.
 */
package de.ixririx.plots.data;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Beehive;
import org.bukkit.entity.Bee;

public final class BeehiveConverter extends DataConverter<Beehive> {

	@Override
	public void readFrom(DataInput in, Beehive state) throws IOException {
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			// The bee is spawned in the world at the hive's location before it is added to the
			// state.
			Bee bee = readBeeData(in, state.getLocation());
			bee.setHive(state.getLocation());
			state.addEntity(bee);
			
		}
	}

	@Override
	public void writeTo(DataOutput out, Beehive state) throws IOException {
		// releaseEntities takes the bees out of the hive, so once written they are put back into
		// the hive through a new state of its block.
		List<Bee> list = state.releaseEntities();
		// The count is written first so readFrom knows how many bee records to read.
		out.writeInt(list.size());
		for (int i = 0; i < list.size(); i++) {
			writeBeeData(list.get(i), out);
		}
		Beehive hive = (Beehive) state.getBlock().getState();
		list.forEach(hive::addEntity);
		hive.update();
	}
	
	private final void writeBeeData(Bee bee, DataOutput out) throws IOException {
		if (bee.getCustomName() != null) {
			out.writeBoolean(true);
			out.writeUTF(bee.getCustomName());
		} else out.writeBoolean(false);
		out.writeBoolean(bee.hasNectar());
		out.writeBoolean(bee.hasStung());
		out.writeDouble(bee.getHealth());
		out.writeBoolean(bee.isAdult());
	}
	
	/**
	 * Fields are read in exactly the order writeBeeData writes them.
	 */
	private final Bee readBeeData(DataInput in, Location hive) throws IOException {
		final String name = (in.readBoolean() ? in.readUTF() : null);
		final boolean nectar = in.readBoolean();
		final boolean stung = in.readBoolean();
		final double health = in.readDouble();
		final boolean adult = in.readBoolean();
		// The consumer applies the stored values before the bee is added to the world.
		return hive.getWorld().spawn(hive, Bee.class, e -> {
			if (name != null) e.setCustomName(name);
			e.setHasNectar(nectar);
			e.setHasStung(stung);
			// Bukkit's setHealth throws IllegalArgumentException when the value is above the bee's
			// maximum health.
			e.setHealth(health);
			if (adult) e.setAdult();
			else e.setBaby();
		});
	}

}
