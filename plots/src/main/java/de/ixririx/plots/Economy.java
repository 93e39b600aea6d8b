/*
 * Wraps the Vault economy service found through the Bukkit services manager in a static holder.
 * init must succeed before the other methods do real work; until then eco is null and they return
 * fallbacks: the plain Double string, or false. Each method hands back a supplier, so the Vault
 * call runs only when the caller evaluates it.
 */
package de.ixririx.plots;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

public final class Economy {

	public static net.milkbowl.vault.economy.Economy eco = null;

	/**
	 * Returns whether a provider is held; when no registration exists, eco keeps whatever value it
	 * had before.
	 */
	public static boolean init() {
		RegisteredServiceProvider<net.milkbowl.vault.economy.Economy> economyProvider =
				Bukkit.getServicesManager()
						.getRegistration(
								net.milkbowl.vault.economy.Economy.class);
		if (economyProvider != null) {
			eco = economyProvider.getProvider();
		}
		return eco != null;
	}

	public static Supplier<String> format(double money) {
		if (eco == null)
			return () -> Double.toString(money);
		return () -> {
			return eco.format(money);
		};
	}

	public static BooleanSupplier hasEnough(Player p, double money) {
		if (eco == null)
			return () -> false;
		return () -> {
			return eco.has(p, money);
		};
	}

	/**
	 * The balance is checked now, when the supplier is built, but the withdrawal happens only when
	 * getAsBoolean is called, and it counts as done only on a SUCCESS response.
	 */
	public static BooleanSupplier takeMoney(Player p, double money) {
		if (eco == null)
			return () -> false;
		if (!hasEnough(p, money).getAsBoolean())
			return () -> false;
		return () -> {
			return eco.withdrawPlayer(p,
					money).type == EconomyResponse.ResponseType.SUCCESS;
		};
	}
}
