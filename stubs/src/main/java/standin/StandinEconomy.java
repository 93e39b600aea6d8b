/*
 * Balances live in a map by player id; unknown players hold 0, and withdrawals fail if negative or
 * over the balance.
 */
package standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

/**
 * Stand-in server (not Vault's code): an in-memory economy of balances per player, registered as
 * the server's economy service.
 */
public final class StandinEconomy implements Economy {
	private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

	public void setBalance(UUID player, double amount) {
		balances.put(player, amount);
	}

	public double getBalance(UUID player) {
		return balances.getOrDefault(player, 0.0);
	}

	@Override
	public String format(double amount) {
		return String.format(java.util.Locale.ROOT, "$%.2f", amount);
	}

	@Override
	public boolean has(OfflinePlayer player, double amount) {
		return getBalance(player.getUniqueId()) >= amount;
	}

	@Override
	public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
		double balance = getBalance(player.getUniqueId());
		if (amount < 0 || balance < amount) {
			return new EconomyResponse(EconomyResponse.ResponseType.FAILURE);
		}
		setBalance(player.getUniqueId(), balance - amount);
		return new EconomyResponse(EconomyResponse.ResponseType.SUCCESS);
	}
}
