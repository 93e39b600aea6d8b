package org.bukkit.block;

/**
 * Stand-in for the game server's API (not the server's own code): a command block's state.
 */
public interface CommandBlock extends BlockState {
	String getCommand();

	void setCommand(String command);

	String getName();

	void setName(String name);
}
