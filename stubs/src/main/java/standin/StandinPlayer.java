package standin;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.Permission;

/**
 * Stand-in server (not the game server's code): a player with a name, an id made from the name, a
 * location, permission nodes (an op has all), an inventory and the messages sent to them.
 */
public final class StandinPlayer implements Player {
	private final StandinServer server;
	private final String name;
	private final UUID id;
	private final Set<String> permissions = ConcurrentHashMap.newKeySet();
	private final List<String> messages = new CopyOnWriteArrayList<>();
	private final StandinInventory inventory = new StandinInventory(36);
	private volatile Location location;
	private volatile boolean op;
	private volatile boolean online;
	private volatile boolean allowFlight;

	StandinPlayer(StandinServer server, String name, Location location) {
		this.server = server;
		this.name = name;
		this.id = idOf(name);
		this.location = location.clone();
	}

	/** The id a player of this name gets: always the same for the same name. */
	public static UUID idOf(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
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
		return online;
	}

	void setOnline(boolean online) {
		this.online = online;
	}

	@Override
	public Player getPlayer() {
		return online ? this : null;
	}

	@Override
	public Location getLocation() {
		return location.clone();
	}

	@Override
	public World getWorld() {
		return location.getWorld();
	}

	/** Teleports after a PlayerTeleportEvent that no listener cancelled. */
	@Override
	public boolean teleport(Location to) {
		PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to.clone());
		server.getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			return false;
		}
		location = event.getTo().clone();
		return true;
	}

	/** Walks to a location after a PlayerMoveEvent that no listener cancelled; true when moved. */
	public boolean move(Location to) {
		PlayerMoveEvent event = new PlayerMoveEvent(this, getLocation(), to.clone());
		server.getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			return false;
		}
		location = event.getTo().clone();
		return true;
	}

	/** Puts the player somewhere without any event. */
	public void setLocation(Location location) {
		this.location = location.clone();
	}

	@Override
	public void sendMessage(String message) {
		messages.add(message);
		server.printMessage(name, message);
	}

	/** The messages sent so far (a live list; clear() empties it). */
	public List<String> getMessages() {
		return messages;
	}

	@Override
	public boolean hasPermission(String permission) {
		return op || permissions.contains(permission);
	}

	@Override
	public boolean hasPermission(Permission permission) {
		return hasPermission(permission.getName());
	}

	public void addPermission(String permission) {
		permissions.add(permission);
	}

	public void removePermission(String permission) {
		permissions.remove(permission);
	}

	@Override
	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	@Override
	public StandinInventory getInventory() {
		return inventory;
	}

	/** Puts an item in the main hand. */
	public void setItemInHand(ItemStack item) {
		inventory.setItemInMainHand(item);
	}

	@Override
	public boolean getAllowFlight() {
		return allowFlight;
	}

	@Override
	public void setAllowFlight(boolean flight) {
		allowFlight = flight;
	}

	@Override
	public String toString() {
		return "StandinPlayer{" + name + "}";
	}
}
