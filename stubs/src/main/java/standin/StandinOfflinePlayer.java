package standin;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Stand-in server (not the game server's code): a player not seen since the server started (name
 * null when they have never played here).
 */
public final class StandinOfflinePlayer implements OfflinePlayer {
	private final String name;
	private final UUID id;

	public StandinOfflinePlayer(String name, UUID id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public UUID getUniqueId() {
		return id;
	}

	@Override
	public boolean isOnline() {
		return false;
	}

	@Override
	public Player getPlayer() {
		return null;
	}
}
