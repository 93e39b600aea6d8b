/*
 * Each kind call turns one block type into a JUnit Executable, and assertAll runs them all, so one
 * kind's failure does not hide the others. A kind sets values through Bukkit's state API and
 * stores them with update. It writes the re-read state with the converter DataConverter finds,
 * reads the bytes into a second empty block of the same type, and checks that block. A spawner and
 * a gateway appear twice, the second time to cover an unset value. A separate test checks that
 * writing a beehive leaves its bees inside.
 */
package de.ixririx.plots.data;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Banner;
import org.bukkit.block.Barrel;
import org.bukkit.block.Beacon;
import org.bukkit.block.Beehive;
import org.bukkit.block.BlastFurnace;
import org.bukkit.block.BlockState;
import org.bukkit.block.BrewingStand;
import org.bukkit.block.Campfire;
import org.bukkit.block.Chest;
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
import org.bukkit.block.Sign;
import org.bukkit.block.Skull;
import org.bukkit.block.Smoker;
import org.bukkit.block.banner.Pattern;
import org.bukkit.entity.Bee;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.profile.PlayerProfile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import de.ixririx.plots.TestServer;
import standin.StandinBee;
import standin.StandinBlock;
import standin.StandinWorld;

/**
 * Every kind's state goes through its converter (as a snapshot stores it) into a fresh block of
 * the same kind and comes back.
 */
class ConverterTest {
	/** Blocks live in a world of their own; the shared server (for Bukkit's static calls) is TestServer's. */
	private final StandinWorld world = new StandinWorld("converter-test");
	/**
	 * The next free x for place. Each block gets its own column at y 70, z 0, so source and target
	 * never share a block. JUnit creates a new instance per test method by default, so the count
	 * starts at 0 in each test.
	 */
	private int nextX;

	/**
	 * Record components named getUniqueId and getName give accessors that serve as the profile's
	 * getters, and the record's equals compares both by value.
	 */
	private record Profile(UUID getUniqueId, String getName) implements PlayerProfile {
	}

	/**
	 * Shared stacks. SAND holds 12, so the amount must survive the round trip as well as the
	 * material.
	 */
	private static final ItemStack AXE = new ItemStack(Material.DIAMOND_AXE);
	private static final ItemStack SAND = new ItemStack(Material.SAND, 12);

	@Test
	void everyKindComesBackThroughItsConverter() {
		// Lies in TestServer's world rather than the converter-test world the blocks use, so the
		// exit's world differs from the gateway's own.
		Location exit = new Location(TestServer.SERVER.getWorld("world"), 10, 70, -5);
		Profile owner = new Profile(UUID.randomUUID(), "Steve");
		// assertAll runs every executable even after one fails and reports all failures together.
		assertAll(Stream.of(
				kind(Banner.class, Material.WHITE_BANNER, s -> {
					s.setBaseColor(DyeColor.RED);
					s.setPatterns(List.of(new Pattern(DyeColor.BLUE, "stripe_top"), new Pattern(DyeColor.BLACK, "cross")));
				}, s -> {
					assertEquals(DyeColor.RED, s.getBaseColor());
					List<Pattern> p = s.getPatterns();
					assertEquals(2, p.size());
					// Checking the second pattern by index shows that order is kept, not only the
					// count.
					assertEquals(DyeColor.BLACK, p.get(1).getColor());
					assertEquals("cross", p.get(1).getType());
				}),
				kind(Barrel.class, Material.BARREL, s -> named(s::setCustomName, s::setLock, s.getSnapshotInventory()),
						s -> assertNamed(s.getCustomName(), s.getLock(), s.getInventory())),
				kind(Beacon.class, Material.BEACON, s -> {
					s.setCustomName("Light");
					s.setPrimaryEffect(PotionEffectType.SPEED);
					s.setSecondaryEffect(PotionEffectType.REGENERATION);
				}, s -> {
					assertEquals("Light", s.getCustomName());
					// No lock was set, so none may appear after the round trip.
					assertNull(s.getLock());
					assertEquals(PotionEffectType.SPEED, s.getPrimaryEffect().getType());
					assertEquals(PotionEffectType.REGENERATION, s.getSecondaryEffect().getType());
				}),
				kind(Beehive.class, Material.BEEHIVE, s -> {
					Bee bee = new StandinBee(s.getLocation());
					bee.setCustomName("Maja");
					bee.setHasNectar(true);
					bee.setBaby();
					s.addEntity(bee);
					// A second bee with default values checks that a plain bee is stored alongside
					// the named one.
					s.addEntity(new StandinBee(s.getLocation()));
				}, s -> {
					List<Bee> bees = s.releaseEntities();
					assertEquals(2, bees.size());
					assertEquals("Maja", bees.get(0).getCustomName());
					assertTrue(bees.get(0).hasNectar() && !bees.get(0).isAdult());
					// The hive must be the target block's location, so bees are bound to the hive
					// they are read into, not to the source.
					assertEquals(s.getLocation(), bees.get(0).getHive());
				}),
				kind(BlastFurnace.class, Material.BLAST_FURNACE, s -> {
					cook(s::setBurnTime, s::setCookTime, s::setCookTimeTotal);
					named(s::setCustomName, s::setLock, s.getSnapshotInventory());
				}, s -> {
					assertCooked(s.getBurnTime(), s.getCookTime(), s.getCookTimeTotal());
					assertNamed(s.getCustomName(), s.getLock(), s.getInventory());
				}),
				kind(BrewingStand.class, Material.BREWING_STAND, s -> {
					s.setBrewingTime(40);
					s.setFuelLevel(7);
					named(s::setCustomName, s::setLock, s.getSnapshotInventory());
				}, s -> {
					assertEquals(40, s.getBrewingTime());
					assertEquals(7, s.getFuelLevel());
					assertNamed(s.getCustomName(), s.getLock(), s.getInventory());
				}),
				kind(Campfire.class, Material.CAMPFIRE, s -> {
					s.setItem(2, SAND);
					s.setCookTime(2, 30);
					s.setCookTimeTotal(2, 600);
				}, s -> {
					// Slot 0 was left empty and must stay null. Only slot 2 carries an item and
					// cook times.
					assertNull(s.getItem(0));
					assertEquals(SAND, s.getItem(2));
					assertEquals(30, s.getCookTime(2));
					assertEquals(600, s.getCookTimeTotal(2));
				}),
				kind(Chest.class, Material.CHEST, s -> {
					s.setLock("key");
					// Slot 26 is the last of a single chest's 27 slots. The check reads the block
					// inventory rather than a double-chest view.
					s.getSnapshotInventory().setItem(26, AXE);
				}, s -> {
					assertEquals("key", s.getLock());
					assertEquals(AXE, s.getBlockInventory().getItem(26));
				}),
				kind(CommandBlock.class, Material.COMMAND_BLOCK, s -> {
					s.setCommand("say hi");
					s.setName("Bob");
				}, s -> {
					assertEquals("say hi", s.getCommand());
					assertEquals("Bob", s.getName());
				}),
				kind(CreatureSpawner.class, Material.SPAWNER, s -> {
					s.setDelay(5);
					s.setMinSpawnDelay(100);
					s.setMaxSpawnDelay(400);
					s.setSpawnCount(2);
					s.setSpawnedType(EntityType.ZOMBIE);
				}, s -> {
					assertEquals(5, s.getDelay());
					assertEquals(100, s.getMinSpawnDelay());
					assertEquals(400, s.getMaxSpawnDelay());
					assertEquals(2, s.getSpawnCount());
					// Max nearby entities was never set, so 6 is the value the target spawner is
					// expected to end with.
					assertEquals(6, s.getMaxNearbyEntities());
					assertEquals(EntityType.ZOMBIE, s.getSpawnedType());
				}),
				kind(CreatureSpawner.class, Material.SPAWNER, s -> s.setSpawnedType(null), s -> assertNull(s.getSpawnedType())),
				kind(Dispenser.class, Material.DISPENSER, s -> named(s::setCustomName, s::setLock, s.getSnapshotInventory()),
						s -> assertNamed(s.getCustomName(), s.getLock(), s.getInventory())),
				kind(Dropper.class, Material.DROPPER, s -> named(s::setCustomName, s::setLock, s.getSnapshotInventory()),
						s -> assertNamed(s.getCustomName(), s.getLock(), s.getInventory())),
				kind(EnchantingTable.class, Material.ENCHANTING_TABLE, s -> s.setCustomName("Magic"),
						s -> assertEquals("Magic", s.getCustomName())),
				kind(EndGateway.class, Material.END_GATEWAY, s -> {
					s.setAge(42);
					s.setExactTeleport(true);
					s.setExitLocation(exit);
				}, s -> {
					assertEquals(42, s.getAge());
					assertTrue(s.isExactTeleport());
					assertEquals(exit, s.getExitLocation());
				}),
				kind(EndGateway.class, Material.END_GATEWAY, s -> s.setAge(7), s -> assertNull(s.getExitLocation())),
				kind(Furnace.class, Material.FURNACE, s -> {
					cook(s::setBurnTime, s::setCookTime, s::setCookTimeTotal);
					named(s::setCustomName, s::setLock, s.getSnapshotInventory());
				}, s -> {
					assertCooked(s.getBurnTime(), s.getCookTime(), s.getCookTimeTotal());
					assertNamed(s.getCustomName(), s.getLock(), s.getInventory());
				}),
				kind(Hopper.class, Material.HOPPER, s -> named(s::setCustomName, s::setLock, s.getSnapshotInventory()),
						s -> assertNamed(s.getCustomName(), s.getLock(), s.getInventory())),
				kind(Jukebox.class, Material.JUKEBOX, s -> s.setRecord(new ItemStack(Material.MUSIC_DISC_CAT)), s -> {
					// Only the record item was set, and the playing material is expected to follow
					// from it.
					assertEquals(Material.MUSIC_DISC_CAT, s.getPlaying());
					assertEquals(new ItemStack(Material.MUSIC_DISC_CAT), s.getRecord());
				}),
				kind(Lectern.class, Material.LECTERN, s -> {
					s.getSnapshotInventory().setItem(0, AXE);
					s.setPage(3);
				}, s -> {
					assertEquals(AXE, s.getInventory().getItem(0));
					assertEquals(3, s.getPage());
				}),
				kind(SculkShrieker.class, Material.SCULK_SHRIEKER, s -> s.setWarningLevel(2),
						s -> assertEquals(2, s.getWarningLevel())),
				kind(ShulkerBox.class, Material.SHULKER_BOX, s -> named(s::setCustomName, s::setLock, s.getSnapshotInventory()),
						s -> assertNamed(s.getCustomName(), s.getLock(), s.getInventory())),
				kind(Sign.class, Material.OAK_SIGN, s -> {
					s.setLine(0, "[Plot]");
					s.setLine(3, "last");
					s.setGlowingText(true);
					s.setColor(DyeColor.LIME);
				}, s -> {
					assertEquals("[Plot]", s.getLine(0));
					// An unset line must read as "" rather than null.
					assertEquals("", s.getLine(1));
					assertEquals("last", s.getLine(3));
					assertTrue(s.isGlowingText());
					assertEquals(DyeColor.LIME, s.getColor());
				}),
				kind(Skull.class, Material.PLAYER_HEAD, s -> s.setOwnerProfile(owner), s -> {
					assertTrue(s.hasOwner());
					assertEquals(owner, s.getOwnerProfile());
				}),
				kind(Smoker.class, Material.SMOKER, s -> {
					cook(s::setBurnTime, s::setCookTime, s::setCookTimeTotal);
					named(s::setCustomName, s::setLock, s.getSnapshotInventory());
				}, s -> {
					assertCooked(s.getBurnTime(), s.getCookTime(), s.getCookTimeTotal());
					assertNamed(s.getCustomName(), s.getLock(), s.getInventory());
				})));
	}

	/**
	 * Writing a hive's state must not take its bees out. releaseEntities empties a hive, so the
	 * check reads the hive afresh after writeTo and expects its one bee to remain.
	 */
	@Test
	void savingABeehiveLeavesItsBees() throws Exception {
		StandinBlock hive = place(Material.BEEHIVE);
		Beehive state = (Beehive) hive.getState();
		state.addEntity(new StandinBee(state.getLocation()));
		state.update();
		Beehive saved = (Beehive) hive.getState();
		// The written bytes are thrown away; only the effect on the hive is checked.
		DataConverter.<Beehive>getConverterForBlock(saved).get().writeTo(new DataOutputStream(new ByteArrayOutputStream()), saved);
		assertEquals(1, ((Beehive) hive.getState()).releaseEntities().size());
	}

	/** Sets values on a new block's state, saves them with the state's converter and reads them into another new block. */
	@SuppressWarnings("unchecked")
	private <T extends BlockState> Executable kind(Class<T> kind, Material type, Consumer<T> set, Consumer<T> check) {
		// The order matters. update stores the set values in from, and getState is called again so
		// the converter sees what the block holds rather than the edited object. update on fresh
		// applies what readFrom filled in, and check gets a new state of to.
		return () -> {
			StandinBlock from = place(type);
			StandinBlock to = place(type);
			BlockState state = from.getState();
			// Fails with the class the type actually produced, before the unchecked casts below
			// could throw a ClassCastException.
			assertTrue(kind.isInstance(state), type + " gives " + state.getClass().getSimpleName());
			set.accept((T) state);
			state.update();
			BlockState saved = from.getState();
			DataConverter<BlockState> converter = DataConverter.<BlockState>getConverterForBlock(saved)
					.orElseThrow(() -> new AssertionError("no converter for " + type));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			converter.writeTo(new DataOutputStream(bytes), saved);
			BlockState fresh = to.getState();
			converter.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), fresh);
			fresh.update();
			check.accept((T) to.getState());
		};
	}

	private StandinBlock place(Material type) {
		// The post-increment hands out x 0, 1, 2 and so on, so each call gets an unused block.
		StandinBlock b = world.getBlockAt(nextX++, 70, 0);
		b.setType(type);
		return b;
	}

	private static void named(Consumer<String> name, Consumer<String> lock, Inventory items) {
		name.accept("Box");
		lock.accept("key");
		items.setItem(0, AXE);
		// The last slot is size - 1, so the same fill works for any inventory size: 27 slots give
		// slot 26.
		items.setItem(items.getSize() - 1, SAND);
	}

	private static void assertNamed(String name, String lock, Inventory items) {
		assertEquals("Box", name);
		assertEquals("key", lock);
		assertEquals(AXE, items.getItem(0));
		assertEquals(SAND, items.getItem(items.getSize() - 1));
	}

	/**
	 * Burn time and cook time are shorts in these setters and the total is an int, so the casts
	 * match the Consumer types.
	 */
	private static void cook(Consumer<Short> burn, Consumer<Short> cook, Consumer<Integer> total) {
		burn.accept((short) 100);
		cook.accept((short) 50);
		total.accept(300);
	}

	/**
	 * Expects exactly the 100, 50 and 300 that cook sets.
	 */
	private static void assertCooked(short burn, short cook, int total) {
		assertEquals(100, burn);
		assertEquals(50, cook);
		assertEquals(300, total);
	}
}
