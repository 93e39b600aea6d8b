package org.bukkit.block;

/**
 * Stand-in for the game server's API (not the server's own code): a sculk shrieker's state.
 */
public interface SculkShrieker extends BlockState {
	int getWarningLevel();

	void setWarningLevel(int level);
}
