/*
 * Imitates Bukkit block states for kinds that keep more than their block data. of() picks a nested
 * class from the material and returns null for any other kind. Each state copies the values kept
 * for its block's cell, which sit in a weakly keyed map shared by all states. Getters and setters
 * work on that copy, and update() replaces the cell's values and slot contents with the copy's;
 * onBlock and setOnBlock read and write the cell directly. Kinds with slots share one live
 * inventory per cell and also hold a cloned snapshot that update() writes back, and each access to
 * kept values locks the cell's Kept object.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Banner;
import org.bukkit.block.Barrel;
import org.bukkit.block.Beacon;
import org.bukkit.block.Beehive;
import org.bukkit.block.BlastFurnace;
import org.bukkit.block.BrewingStand;
import org.bukkit.block.Campfire;
import org.bukkit.block.CommandBlock;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.block.Dispenser;
import org.bukkit.block.Dropper;
import org.bukkit.block.EnchantingTable;
import org.bukkit.block.EndGateway;
import org.bukkit.block.Furnace;
import org.bukkit.block.Hopper;
import org.bukkit.block.Jukebox;
import org.bukkit.block.Lectern;
import org.bukkit.block.SculkShrieker;
import org.bukkit.block.ShulkerBox;
import org.bukkit.block.Skull;
import org.bukkit.block.Smoker;
import org.bukkit.block.banner.Pattern;
import org.bukkit.entity.Bee;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.profile.PlayerProfile;

/**
 * Stand-in server (not the game server's code): the state of a block that keeps more than its
 * kind. The block keeps named values (and slots, for kinds with items); getState() copies the
 * values, setters change the copy and update() writes the copy back. getInventory() is the
 * block's own slots (changes show at once); getSnapshotInventory() is a copy, written back by
 * update(), as on the server. The nested classes are the kinds, one interface each.
 */
public class StandinTileState extends StandinBlockState {
	/** What each block (cell) keeps; a new cell (the block set again) starts empty. */
	private static final Map<StandinWorld.Cell, Kept> KEPT = Collections.synchronizedMap(new WeakHashMap<>());

	private static final class Kept {
		final Map<String, Object> values = new HashMap<>();
		StandinInventory inventory;
	}

	private final Map<String, Object> values;
	private final StandinInventory inventory;
	private final StandinInventory snapshot;

	/** The state of a kind with this many slots (0: none). */
	protected StandinTileState(StandinBlock block, int slots) {
		super(block);
		Kept k = kept();
		synchronized (k) {
			values = copy(k.values);
			if (slots > 0 && k.inventory == null) {
				k.inventory = new StandinInventory(slots);
			}
			inventory = slots > 0 ? k.inventory : null;
			snapshot = slots > 0 ? new StandinInventory(slots) : null;
			if (snapshot != null) {
				snapshot.setContents(clones(inventory.getContents()));
			}
		}
	}

	/** The state for a block of this kind, or null when the kind keeps nothing but its data. */
	static StandinBlockState of(StandinBlock block, Material type) {
		String name = type.name();
		if (name.endsWith("_BANNER")) {
			return new BannerState(block);
		} else if (name.endsWith("SHULKER_BOX")) {
			return new ShulkerBoxState(block);
		} else if (name.endsWith("_SKULL") || name.endsWith("_HEAD")) {
			return new SkullState(block);
		}
		switch (type) {
		case BARREL: return new BarrelState(block);
		case BEACON: return new BeaconState(block);
		case BEEHIVE: case BEE_NEST: return new BeehiveState(block);
		case BLAST_FURNACE: return new BlastFurnaceState(block);
		case BREWING_STAND: return new BrewingStandState(block);
		case CAMPFIRE: return new CampfireState(block);
		case COMMAND_BLOCK: return new CommandBlockState(block);
		case SPAWNER: return new CreatureSpawnerState(block);
		case DISPENSER: return new DispenserState(block);
		case DROPPER: return new DropperState(block);
		case ENCHANTING_TABLE: return new EnchantingTableState(block);
		case END_GATEWAY: return new EndGatewayState(block);
		case FURNACE: return new FurnaceState(block);
		case HOPPER: return new HopperState(block);
		case JUKEBOX: return new JukeboxState(block);
		case LECTERN: return new LecternState(block);
		case SCULK_SHRIEKER: return new SculkShriekerState(block);
		case SMOKER: return new SmokerState(block);
		default: return null;
		}
	}

	private Kept kept() {
		StandinBlock b = block();
		return KEPT.computeIfAbsent(b.getWorld().cell(b.getX(), b.getY(), b.getZ()), c -> new Kept());
	}

	private static Map<String, Object> copy(Map<String, Object> from) {
		Map<String, Object> to = new HashMap<>(from);
		to.replaceAll((k, v) -> v instanceof List ? new ArrayList<>((List<?>) v) : v);
		return to;
	}

	static ItemStack[] clones(ItemStack[] items) {
		ItemStack[] out = new ItemStack[items.length];
		for (int i = 0; i < items.length; i++) {
			out[i] = items[i] == null ? null : items[i].clone();
		}
		return out;
	}

	/** The value of this copy, or the default when it was never set. */
	@SuppressWarnings("unchecked")
	protected <V> V get(String key, V otherwise) {
		return values.containsKey(key) ? (V) values.get(key) : otherwise;
	}

	protected void set(String key, Object value) {
		values.put(key, value);
	}

	/** The value the block itself holds now. */
	@SuppressWarnings("unchecked")
	protected <V> V onBlock(String key, V otherwise) {
		Kept k = kept();
		synchronized (k) {
			return k.values.containsKey(key) ? (V) k.values.get(key) : otherwise;
		}
	}

	/** Sets a value on the block itself (and on this copy). */
	protected void setOnBlock(String key, Object value) {
		set(key, value);
		Kept k = kept();
		synchronized (k) {
			k.values.put(key, value instanceof List ? new ArrayList<>((List<?>) value) : value);
		}
	}

	public String getCustomName() {
		return get("customName", null);
	}

	public void setCustomName(String name) {
		set("customName", name);
	}

	public String getLock() {
		return get("lock", null);
	}

	public void setLock(String key) {
		set("lock", key);
	}

	/** The block's own slots (null for kinds without). */
	public StandinInventory getInventory() {
		return inventory;
	}

	public StandinInventory getSnapshotInventory() {
		return snapshot;
	}

	@Override
	public boolean update() {
		// The result of super.update() is dropped and true is always returned, so this stub never
		// reports a failed write; Bukkit's update() without force returns false when the block's
		// type has changed since the state was taken.
		super.update();
		Kept k = kept();
		synchronized (k) {
			k.values.clear();
			k.values.putAll(copy(values));
			if (snapshot != null) {
				if (k.inventory == null) {
					k.inventory = new StandinInventory(snapshot.getSize());
				}
				k.inventory.setContents(clones(snapshot.getContents()));
			}
		}
		return true;
	}

	// ---- kinds that keep a name, a lock and items

	public static final class BarrelState extends StandinTileState implements Barrel {
		BarrelState(StandinBlock block) {
			super(block, 27);
		}
	}

	public static final class DispenserState extends StandinTileState implements Dispenser {
		DispenserState(StandinBlock block) {
			super(block, 9);
		}
	}

	public static final class DropperState extends StandinTileState implements Dropper {
		DropperState(StandinBlock block) {
			super(block, 9);
		}
	}

	public static final class HopperState extends StandinTileState implements Hopper {
		HopperState(StandinBlock block) {
			super(block, 5);
		}
	}

	public static final class ShulkerBoxState extends StandinTileState implements ShulkerBox {
		ShulkerBoxState(StandinBlock block) {
			super(block, 27);
		}
	}

	public static final class EnchantingTableState extends StandinTileState implements EnchantingTable {
		EnchantingTableState(StandinBlock block) {
			super(block, 0);
		}
	}

	/** Furnaces, blast furnaces and smokers: three slots (input, fuel, result) and their times. */
	public static class FurnaceState extends StandinTileState implements Furnace {
		FurnaceState(StandinBlock block) {
			super(block, 3);
		}

		@Override
		public short getBurnTime() {
			return get("burnTime", (short) 0);
		}

		@Override
		public void setBurnTime(short time) {
			set("burnTime", time);
		}

		@Override
		public short getCookTime() {
			return get("cookTime", (short) 0);
		}

		@Override
		public void setCookTime(short time) {
			set("cookTime", time);
		}

		@Override
		public int getCookTimeTotal() {
			return get("cookTimeTotal", 200);
		}

		@Override
		public void setCookTimeTotal(int time) {
			set("cookTimeTotal", time);
		}
	}

	public static final class BlastFurnaceState extends FurnaceState implements BlastFurnace {
		BlastFurnaceState(StandinBlock block) {
			super(block);
		}
	}

	public static final class SmokerState extends FurnaceState implements Smoker {
		SmokerState(StandinBlock block) {
			super(block);
		}
	}

	/** Five slots: three bottles, the ingredient, the fuel. */
	public static final class BrewingStandState extends StandinTileState implements BrewingStand {
		BrewingStandState(StandinBlock block) {
			super(block, 5);
		}

		@Override
		public int getBrewingTime() {
			return get("brewingTime", 0);
		}

		@Override
		public void setBrewingTime(int time) {
			set("brewingTime", time);
		}

		@Override
		public int getFuelLevel() {
			return get("fuelLevel", 0);
		}

		@Override
		public void setFuelLevel(int level) {
			set("fuelLevel", level);
		}
	}

	/** One slot: the book. */
	public static final class LecternState extends StandinTileState implements Lectern {
		LecternState(StandinBlock block) {
			super(block, 1);
		}

		@Override
		public int getPage() {
			return get("page", 0);
		}

		@Override
		public void setPage(int page) {
			set("page", page);
		}
	}

	// ---- kinds that keep values only

	/** The base colour is the one in the kind's name until set. */
	public static final class BannerState extends StandinTileState implements Banner {
		BannerState(StandinBlock block) {
			super(block, 0);
		}

		@Override
		public DyeColor getBaseColor() {
			String name = getType().name().replace("_WALL_BANNER", "").replace("_BANNER", "");
			return get("baseColor", DyeColor.valueOf(name));
		}

		@Override
		public void setBaseColor(DyeColor color) {
			set("baseColor", color);
		}

		@Override
		public List<Pattern> getPatterns() {
			return new ArrayList<>(get("patterns", List.<Pattern>of()));
		}

		@Override
		public void setPatterns(List<Pattern> patterns) {
			set("patterns", new ArrayList<>(patterns));
		}
	}

	/** The effects are kept as kinds; the effects given back last 0 ticks at amplifier 0. */
	public static final class BeaconState extends StandinTileState implements Beacon {
		BeaconState(StandinBlock block) {
			super(block, 0);
		}

		@Override
		public PotionEffect getPrimaryEffect() {
			PotionEffectType type = get("primary", null);
			return type == null ? null : new PotionEffect(type, 0, 0);
		}

		@Override
		public void setPrimaryEffect(PotionEffectType type) {
			set("primary", type);
		}

		@Override
		public PotionEffect getSecondaryEffect() {
			PotionEffectType type = get("secondary", null);
			return type == null ? null : new PotionEffect(type, 0, 0);
		}

		@Override
		public void setSecondaryEffect(PotionEffectType type) {
			set("secondary", type);
		}
	}

	/** Added bees stay in this copy until update(); releasing takes the bees out of the block at once. */
	public static final class BeehiveState extends StandinTileState implements Beehive {
		BeehiveState(StandinBlock block) {
			super(block, 0);
		}

		@Override
		public void addEntity(Bee bee) {
			List<Bee> bees = get("bees", new ArrayList<>());
			bees.add(bee);
			set("bees", bees);
		}

		@Override
		public List<Bee> releaseEntities() {
			List<Bee> bees = new ArrayList<>(onBlock("bees", List.<Bee>of()));
			setOnBlock("bees", new ArrayList<Bee>());
			return bees;
		}
	}

	/** Four slots, each with its cook time and total cook time. */
	public static final class CampfireState extends StandinTileState implements Campfire {
		CampfireState(StandinBlock block) {
			super(block, 0);
		}

		@Override
		public ItemStack getItem(int index) {
			return get("item" + Objects.checkIndex(index, 4), null);
		}

		@Override
		public void setItem(int index, ItemStack item) {
			set("item" + Objects.checkIndex(index, 4), item);
		}

		@Override
		public int getCookTime(int index) {
			return get("cookTime" + Objects.checkIndex(index, 4), 0);
		}

		@Override
		public void setCookTime(int index, int time) {
			set("cookTime" + Objects.checkIndex(index, 4), time);
		}

		@Override
		public int getCookTimeTotal(int index) {
			return get("cookTimeTotal" + Objects.checkIndex(index, 4), 0);
		}

		@Override
		public void setCookTimeTotal(int index, int time) {
			set("cookTimeTotal" + Objects.checkIndex(index, 4), time);
		}
	}

	/** Command "" and name "@" until set. */
	public static final class CommandBlockState extends StandinTileState implements CommandBlock {
		CommandBlockState(StandinBlock block) {
			super(block, 0);
		}

		@Override
		public String getCommand() {
			return get("command", "");
		}

		@Override
		public void setCommand(String command) {
			set("command", command);
		}

		@Override
		public String getName() {
			return get("name", "@");
		}

		@Override
		public void setName(String name) {
			set("name", name);
		}
	}

	/** Spawns pigs until set; the numbers start at the usual spawner values. */
	public static final class CreatureSpawnerState extends StandinTileState implements CreatureSpawner {
		CreatureSpawnerState(StandinBlock block) {
			super(block, 0);
		}

		@Override
		public int getDelay() {
			return get("delay", 20);
		}

		@Override
		public void setDelay(int value) {
			set("delay", value);
		}

		@Override
		public int getMaxNearbyEntities() {
			return get("maxNearbyEntities", 6);
		}

		@Override
		public void setMaxNearbyEntities(int value) {
			set("maxNearbyEntities", value);
		}

		@Override
		public int getMinSpawnDelay() {
			return get("minSpawnDelay", 200);
		}

		@Override
		public void setMinSpawnDelay(int value) {
			set("minSpawnDelay", value);
		}

		@Override
		public int getMaxSpawnDelay() {
			return get("maxSpawnDelay", 800);
		}

		@Override
		public void setMaxSpawnDelay(int value) {
			set("maxSpawnDelay", value);
		}

		@Override
		public int getRequiredPlayerRange() {
			return get("requiredPlayerRange", 16);
		}

		@Override
		public void setRequiredPlayerRange(int value) {
			set("requiredPlayerRange", value);
		}

		@Override
		public int getSpawnCount() {
			return get("spawnCount", 4);
		}

		@Override
		public void setSpawnCount(int value) {
			set("spawnCount", value);
		}

		@Override
		public int getSpawnRange() {
			return get("spawnRange", 4);
		}

		@Override
		public void setSpawnRange(int value) {
			set("spawnRange", value);
		}

		@Override
		public EntityType getSpawnedType() {
			return get("spawnedType", EntityType.PIG);
		}

		@Override
		public void setSpawnedType(EntityType type) {
			set("spawnedType", type);
		}
	}

	/** No exit location (null) until set. */
	public static final class EndGatewayState extends StandinTileState implements EndGateway {
		EndGatewayState(StandinBlock block) {
			super(block, 0);
		}

		@Override
		public long getAge() {
			return get("age", 0L);
		}

		@Override
		public void setAge(long age) {
			set("age", age);
		}

		@Override
		public boolean isExactTeleport() {
			return get("exactTeleport", false);
		}

		@Override
		public void setExactTeleport(boolean exact) {
			set("exactTeleport", exact);
		}

		@Override
		public Location getExitLocation() {
			Location exit = get("exit", null);
			return exit == null ? null : exit.clone();
		}

		@Override
		public void setExitLocation(Location location) {
			set("exit", location == null ? null : location.clone());
		}
	}

	/** One record; an empty jukebox plays AIR. */
	public static final class JukeboxState extends StandinTileState implements Jukebox {
		JukeboxState(StandinBlock block) {
			super(block, 0);
		}

		@Override
		public Material getPlaying() {
			return getRecord().getType();
		}

		@Override
		public void setPlaying(Material record) {
			setRecord(record == null ? null : new ItemStack(record));
		}

		@Override
		public ItemStack getRecord() {
			ItemStack record = get("record", null);
			return record == null ? new ItemStack(Material.AIR) : record.clone();
		}

		@Override
		public void setRecord(ItemStack record) {
			set("record", record == null || record.getType() == Material.AIR ? null : record.clone());
		}
	}

	public static final class SculkShriekerState extends StandinTileState implements SculkShrieker {
		SculkShriekerState(StandinBlock block) {
			super(block, 0);
		}

		@Override
		public int getWarningLevel() {
			return get("warningLevel", 0);
		}

		@Override
		public void setWarningLevel(int level) {
			set("warningLevel", level);
		}
	}

	public static final class SkullState extends StandinTileState implements Skull {
		SkullState(StandinBlock block) {
			super(block, 0);
		}

		@Override
		public boolean hasOwner() {
			return getOwnerProfile() != null;
		}

		@Override
		public PlayerProfile getOwnerProfile() {
			return get("owner", null);
		}

		@Override
		public void setOwnerProfile(PlayerProfile profile) {
			set("owner", profile);
		}
	}
}
