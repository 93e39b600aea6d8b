/*
 * Stores a command block's command and name as two plain strings with no presence flags, and reads
 * them back in that order.
 */
package de.ixririx.plots.data;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.bukkit.block.CommandBlock;

public final class CommandBlockConverter extends DataConverter<CommandBlock> {

	@Override
	public void readFrom(DataInput in, CommandBlock state) throws IOException {
		state.setCommand(in.readUTF());
		state.setName(in.readUTF());
	}

	@Override
	public void writeTo(DataOutput out, CommandBlock state) throws IOException {
		out.writeUTF(state.getCommand());
		out.writeUTF(state.getName());
	}

}
