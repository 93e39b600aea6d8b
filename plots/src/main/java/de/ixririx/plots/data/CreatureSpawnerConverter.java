package de.ixririx.plots.data;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;

public final class CreatureSpawnerConverter extends DataConverter<CreatureSpawner> {

	@Override
	public void readFrom(DataInput in, CreatureSpawner state) throws IOException {
		// Seven ints in this exact order, then the spawned type name; writeTo keeps the same
		// sequence.
		state.setDelay(in.readInt());
		state.setMaxNearbyEntities(in.readInt());
		int min = in.readInt(), max = in.readInt();
		// The minimum may never exceed the maximum, so the bound that keeps this true goes first.
		if (min > state.getMaxSpawnDelay()) {
			state.setMaxSpawnDelay(max);
			state.setMinSpawnDelay(min);
		} else {
			state.setMinSpawnDelay(min);
			state.setMaxSpawnDelay(max);
		}
		state.setRequiredPlayerRange(in.readInt());
		state.setSpawnCount(in.readInt());
		state.setSpawnRange(in.readInt());
		// The type is stored by enum name, uppercased for EntityType.valueOf; an unknown name
		// throws IllegalArgumentException. An empty name is a spawner without a type.
		String type = in.readUTF();
		state.setSpawnedType(type.isEmpty() ? null : EntityType.valueOf(type.toUpperCase()));
	}

	@Override
	public void writeTo(DataOutput out, CreatureSpawner state) throws IOException {
		out.writeInt(state.getDelay());
		out.writeInt(state.getMaxNearbyEntities());
		out.writeInt(state.getMinSpawnDelay());
		out.writeInt(state.getMaxSpawnDelay());
		out.writeInt(state.getRequiredPlayerRange());
		out.writeInt(state.getSpawnCount());
		out.writeInt(state.getSpawnRange());
		out.writeUTF(state.getSpawnedType() == null ? "" : state.getSpawnedType().toString().toUpperCase());
	}

}
