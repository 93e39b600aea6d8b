package net.milkbowl.vault.economy;

/**
 * Stand-in for Vault (not Vault's own code): the outcome of a transaction.
 */
public class EconomyResponse {

	public enum ResponseType {
		SUCCESS, FAILURE;
	}

	public final ResponseType type;

	public EconomyResponse(ResponseType type) {
		this.type = type;
	}
}
