package standin;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Stand-in server (not the game server's code): a player the server has never seen (name may be
 * null when only the id is known).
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
