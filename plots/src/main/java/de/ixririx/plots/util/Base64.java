/*
 * Converts snapshot data to and from text: raw bytes use the JDK Base64 codec, and server objects
 * are first written to a byte buffer with the server's object stream, then encoded. Each typed
 * pair relies on objectToString and stringToObject, and decoding casts the read object to the
 * expected type, so a string from a different method fails with ClassCastException.
 */
package de.ixririx.plots.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.block.banner.Pattern;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Text form of snapshot data: bytes as Base64, server objects through the server's object streams.
 */
public final class Base64 {

	private Base64() {
	}

	public static String dataToString(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] stringToData(String str) {
		// Input that is not valid Base64 throws IllegalArgumentException, not IOException.
		return java.util.Base64.getDecoder().decode(str);
	}

	private static String objectToString(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (BukkitObjectOutputStream out = new BukkitObjectOutputStream(bytes)) {
			out.writeObject(object);
		}
		// The buffer is read only after the try block has closed the stream, so all buffered
		// object bytes are in it.
		return dataToString(bytes.toByteArray());
	}

	private static Object stringToObject(String str) throws IOException {
		try (BukkitObjectInputStream in = new BukkitObjectInputStream(new ByteArrayInputStream(stringToData(str)))) {
			return in.readObject();
		} catch (ClassNotFoundException e) {
			// Wrapped so callers handle a single IOException type.
			throw new IOException(e);
		}
	}

	public static String itemStackToString(ItemStack stack) throws IOException {
		return objectToString(stack);
	}

	public static ItemStack stringToItemStack(String str) throws IOException {
		return (ItemStack) stringToObject(str);
	}

	/**
	 * Keeps the size and every slot; the holder is not stored.
	 */
	public static String inventoryToString(Inventory inventory) throws IOException {
		return objectToString(inventory.getContents());
	}

	public static Inventory stringToInventory(String str) throws IOException {
		ItemStack[] contents = (ItemStack[]) stringToObject(str);
		// Inventories are made in rows of nine slots.
		Inventory inventory = Bukkit.createInventory(null, (contents.length + 8) / 9 * 9);
		inventory.setContents(contents);
		return inventory;
	}

	public static String potionEffectToString(PotionEffect effect) throws IOException {
		return objectToString(effect);
	}

	public static PotionEffect stringToPotionEffect(String str) throws IOException {
		return (PotionEffect) stringToObject(str);
	}

	public static String patternToString(Pattern pattern) throws IOException {
		return objectToString(pattern);
	}

	public static Pattern stringToPattern(String str) throws IOException {
		return (Pattern) stringToObject(str);
	}

	public static String playerProfileToString(PlayerProfile profile) throws IOException {
		return objectToString(profile);
	}

	public static PlayerProfile stringToPlayerProfile(String str) throws IOException {
		return (PlayerProfile) stringToObject(str);
	}
}
