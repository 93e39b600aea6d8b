/*
 * Base class for the converters that save a block state's data to a stream and restore it. Each
 * subclass reads and writes the fields of one Bukkit block state type. A static registry maps each
 * of those types to its converter, and getConverterForBlock picks the converter for a given state
 * by testing the registered types in order.
 */
package de.ixririx.plots.data;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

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

public abstract class DataConverter<T extends BlockState> {

	/**
	 * Reads the fields in exactly the order writeTo wrote them and sets them on the given state. A
	 * mismatch misreads every later field.
	 */
	public abstract void readFrom(DataInput in, T state) throws IOException;
	
	/**
	 * Writes the state's fields so that readFrom on the same type can read them back.
	 */
	public abstract void writeTo(DataOutput out, T state) throws IOException;
	
	/**
	 * Keyed by Bukkit block state interface; filled once in the static initializer and never
	 * changed afterwards. Keys keep their order, and BlastFurnace and Smoker come before Furnace.
	 */
	private static final Map<Class<? extends BlockState>, DataConverter<? extends BlockState>> converters = new LinkedHashMap<>();
	
	static {
		converters.put(Banner.class, new BannerConverter());
		converters.put(Barrel.class, new BarrelConverter());
		converters.put(Beacon.class, new BeaconConverter());
		converters.put(Beehive.class, new BeehiveConverter());
		converters.put(BlastFurnace.class, new BlastFurnaceConverter());
		converters.put(BrewingStand.class, new BrewingStandConverter());
		converters.put(Campfire.class, new CampfireConverter());
		converters.put(Chest.class, new ChestConverter());
		converters.put(CommandBlock.class, new CommandBlockConverter());
		converters.put(CreatureSpawner.class, new CreatureSpawnerConverter());
		converters.put(Dispenser.class, new DispenserConverter());
		converters.put(Dropper.class, new DropperConverter());
		converters.put(EnchantingTable.class, new EnchantingTableConverter());
		converters.put(EndGateway.class, new EndGatewayConverter());
		converters.put(Smoker.class, new SmokerConverter());
		converters.put(Furnace.class, new FurnaceConverter());
		converters.put(Hopper.class, new HopperConverter());
		converters.put(Jukebox.class, new JukeboxConverter());
		converters.put(Lectern.class, new LecternConverter());
		converters.put(SculkShrieker.class, new SculkShriekerConverter());
		converters.put(ShulkerBox.class, new ShulkerBoxConverter());
		converters.put(Sign.class, new SignConverter());
		converters.put(Skull.class, new SkullConverter());
	}
	
	/**
	 * clazz.cast throws ClassCastException when the state is not an instance, and the catch turns
	 * that into empty. A null state casts to null, so ofNullable also gives empty and no converter
	 * is found.
	 */
	private static final Optional<BlockState> convert(Class<? extends BlockState> clazz, BlockState state) {
		try {
			return Optional.ofNullable(clazz.cast(state));
		} catch (Throwable e) {
			return Optional.empty();
		}
	}
	
	/**
	 * T is chosen by the caller and not checked by the cast, so the returned converter must only
	 * be given the same state it was looked up for.
	 */
	@SuppressWarnings("unchecked")
	public static final <T extends BlockState> Optional<DataConverter<T>> getConverterForBlock(BlockState state) {
		// The first key the state is an instance of wins, in the order the keys were put, so a
		// sub-interface must come before its parent.
		Iterator<Class<? extends BlockState>> iter = converters.keySet().iterator();
		// For example, a smoker state is also a Furnace, but the Smoker key is reached first, so
		// it gets the SmokerConverter.
		while (iter.hasNext()) {
			Class<? extends BlockState> key = iter.next();
			Optional<BlockState> opt = convert(key, state);
			if (opt.isPresent()) return Optional.ofNullable((DataConverter<T>) converters.get(key));
		}
		// This is reached when no registered type matches, for example for a block state with no
		// extra data to convert.
		return Optional.empty();
	}
	
}
