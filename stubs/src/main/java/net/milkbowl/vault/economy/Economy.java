package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * Stand-in for Vault (not Vault's own code): the economy service the plug-in asks for.
 */
public interface Economy {

	String format(double amount);

	boolean has(OfflinePlayer player, double amount);

	EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);
}
