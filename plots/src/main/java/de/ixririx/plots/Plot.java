package de.ixririx.plots;

import de.ixririx.plots.data.DataConverter;
import de.ixririx.plots.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;

/**
 * This class represents a plot.
 * 
 * @category Plot System
 */
public final class Plot {

	public static enum PropertyType {

		/**
		 * Display names are translated once, when the enum is loaded. The boolean is the value a
		 * plot uses when it has no stored entry for the property.
		 */
		FALLING_SNOW(Translate.translate("plots.property.falling_snow", null), true),
		WATER_TO_ICE(Translate.translate("plots.property.water_to_ice", null), true),
		ICE_TO_WATER(Translate.translate("plots.property.ice_to_water", null), true),
		ENTER_AND_TELEPORT(Translate.translate("plots.property.enter_and_teleport", null), true),
		EVERYONE_BUILD(Translate.translate("plots.property.everyone_build", null), false),
		INTERACTION(Translate.translate("plots.property.interaction", null), true),
		ENTITY_INTERACTION(Translate.translate("plots.property.entity_interaction", null), false),
		CONTAINER_INTERACTION(Translate.translate("plots.property.container_interaction", null), false),
		BED_INTERACTION(Translate.translate("plots.property.bed_interaction", null), false),
		ADMIN_OVERRIDE(Translate.translate("plots.property.admin_override", null), false),
		GROW_TREES(Translate.translate("plots.property.grow_trees", null), true),
		;

		private final boolean standard;
		private final String name;

		private PropertyType(final String name, final boolean standard) {
			this.name = name;
			this.standard = standard;
		}

		public final String getName() {
			return name;
		}

		public final boolean getStandardValue() {
			return standard;
		}

	}

	private static final char[] ACCEPTED_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_"
			.toCharArray();

	/**
	 * Accepts only non-empty names made of ASCII letters, digits and underscore, so "plot_1"
	 * passes and "plot-1" or "" fail.
	 */
	public static final Predicate<String> NAME_CHECKER = (name) -> {
		boolean ok = name != null && name.length() != 0;
		if (ok) {
			for (final char c : name.toCharArray()) {
				if (!contains(c)) {
					ok = false;
					break;
				}
			}
		}
		return ok;
	};

	private static final boolean contains(final char c) {
		for (final char accepted : ACCEPTED_CHARS) {
			if (c == accepted) {
				return true;
			}
		}
		return false;
	}

	public static final class SnapshotData {

		private int x;
		private int y;
		private int z;

		private Material[][][] blocks;
		private BlockData[][][] datas;
		private String[][][] states;

		/**
		 * Reads a plot snapshot from a {@link DataInput}
		 * 
		 * @param in The input
		 * @throws IOException If it fails to read
		 */
		public SnapshotData(final DataInput in) throws IOException {
			// The first value of a snapshot is the height-control setting it was written under.
			// Reading it under the other setting fails with an IOException instead of mapping the
			// blocks to a different height range.
			final boolean heightControlled = in.readBoolean();
			if (Plots.config.isHeigthControllingEnabled() != heightControlled) {
				throw new IOException(new IllegalStateException(
						"this snapshot was created with " + (heightControlled ? "enabled" : "disabled") + " height controller"));
			}

			x = in.readInt();
			y = in.readInt();
			z = in.readInt();
			blocks = new Material[x][y][z];
			datas = new BlockData[x][y][z];
			states = new String[x][y][z];

			// Cells are read in x, y, z nesting order with material, block data, a presence flag
			// and an optional state each, which must match writeTo exactly.
			for (int x = 0; x < this.x; x++) {
				for (int y = 0; y < this.y; y++) {
					for (int z = 0; z < this.z; z++) {
						Material m;
						try {
							// A material name that is not in Material falls back to AIR, while an
							// IOException from the stream is rethrown so a truncated input still
							// fails.
							m = Material.valueOf(in.readUTF().toUpperCase());
						} catch (Throwable e) {
							if (e instanceof IOException) {
								throw (IOException) e;
							}
							m = Material.AIR;
						}
						BlockData data;
						try {
							// Block data text that cannot be parsed, including the "null" written
							// for an empty slot, is caught here and leaves the slot null.
							data = Bukkit.createBlockData(in.readUTF());
						} catch (Throwable e) {
							if (e instanceof IOException) {
								throw (IOException) e;
							}
							data = null;
						}
						String state = null;
						if (in.readBoolean()) {
							state = in.readUTF();
						}

						blocks[x][y][z] = m;
						datas[x][y][z] = data;
						states[x][y][z] = state;
					}
				}
			}
		}

		/**
		 * Creates an empty snapshot filled with air, formatted in [X, Y, Z]
		 * 
		 * @param maxX Length on the X-axis
		 * @param maxY Length on the Y-axis
		 * @param maxZ Length on the Z-axis
		 */
		public SnapshotData(final int maxX, final int maxY, final int maxZ) {
			this.x = maxX;
			this.y = maxY;
			this.z = maxZ;
			this.blocks = new Material[x][y][z];
			this.datas = new BlockData[x][y][z];
			this.states = new String[x][y][z];

			init();
		}

		private final void init() {
			for (int x = 0; x < this.x; x++) {
				for (int y = 0; y < this.y; y++) {
					for (int z = 0; z < this.z; z++) {
						blocks[x][y][z] = Material.AIR;
						datas[x][y][z] = null;
						states[x][y][z] = null;
					}
				}
			}
		}

		/**
		 * Writes this snapshot to an output
		 * 
		 * @param out The {@link DataOutput}
		 * @throws IOException If the writing fails
		 */
		public final void writeTo(final DataOutput out) throws IOException {
			out.writeBoolean(Plots.config.isHeigthControllingEnabled());
			out.writeInt(x);
			out.writeInt(y);
			out.writeInt(z);
			for (int x = 0; x < this.x; x++) {
				for (int y = 0; y < this.y; y++) {
					for (int z = 0; z < this.z; z++) {
						Material m = blocks[x][y][z];
						BlockData data = datas[x][y][z];
						String state = states[x][y][z];
						out.writeUTF(m.toString().toUpperCase());
						// A missing block data is written as the text "null", which the reading
						// constructor turns back into null.
						out.writeUTF(data == null ? "null" : data.getAsString());
						if (state != null) {
							out.writeBoolean(true);
							out.writeUTF(state);
						} else {
							out.writeBoolean(false);
						}
					}
				}
			}
		}

		/**
		 * Sets the block at a location
		 * 
		 * @param b   The new block
		 * @param loc The location inside the snapshot
		 */
		public final void setBlock(final Block b, final Location loc) {
			blocks[loc.getBlockX()][loc.getBlockY()][loc.getBlockZ()] = b.getType();
			// The block data is cloned so later changes to the world block do not alter the
			// snapshot.
			datas[loc.getBlockX()][loc.getBlockY()][loc.getBlockZ()] = b.getBlockData().clone();
			final BlockState state = b.getState();
			// Only blocks with a converter get a Base64 state. A failed conversion is printed and
			// leaves the state null.
			DataConverter.getConverterForBlock(state).ifPresent((s) -> {
				try {
					final ByteArrayOutputStream out = new ByteArrayOutputStream();
					final DataOutputStream dataOut = new DataOutputStream(out);
					s.writeTo(dataOut, state);
					dataOut.close();
					out.close();
					states[loc.getBlockX()][loc.getBlockY()][loc.getBlockZ()] = Base64.dataToString(out.toByteArray());
				} catch (Throwable e) {
					e.printStackTrace();
				}
			});
		}

		/**
		 * Gets the block type at a location
		 * 
		 * @param loc The location to fetch
		 * @return The material of the block at the location
		 */
		public final Material getBlockType(final Location loc) {
			return blocks[loc.getBlockX()][loc.getBlockY()][loc.getBlockZ()];
		}

		/**
		 * Gets the block data at a location
		 * 
		 * @param loc The location to fetch
		 * @return The block data at the location
		 */
		public final BlockData getBlockData(final Location loc) {
			return datas[loc.getBlockX()][loc.getBlockY()][loc.getBlockZ()];
		}

		/**
		 * Gets the block state at a location
		 * 
		 * @param loc The location to fetch
		 * @return The block state at the location
		 */
		public final String getBlockState(final Location loc) {
			return states[loc.getBlockX()][loc.getBlockY()][loc.getBlockZ()];
		}

		private volatile boolean doing = false;

		/**
		 * Replaces the blocks of the plot by a snapshot
		 */
		public final CompletableFuture<Void> replaceBlocks(final Location origin) {
			final CompletableFuture<Void> fut = new CompletableFuture<>();
			// Runs on the async pool. The block work is scheduled on the server main thread, and
			// this thread polls every 100 ms until that task clears the flag, so the future
			// completes only after all blocks are placed.
			return fut.completeAsync(() -> {
				doing = true;
				Bukkit.getScheduler().runTask(Plots.PLOTS, () -> {
					final World w = origin.getWorld();
					for (int x = 0; x < this.x; x++) {
						for (int y = 0; y < this.y; y++) {
							for (int z = 0; z < this.z; z++) {
								final Location internalLoc = new Location(null, x, y, z);
								// Uses the same origin Y plus y as createSnapshot; changing one
								// without the other shifts the restored blocks vertically.
								final Block b = w.getBlockAt(origin.getBlockX() + x,
										origin.getBlockY() + y, origin.getBlockZ() + z);
								// Type is set before block data, and block data before the tile
								// state, because each step replaces what the previous one left on
								// the block.
								b.setType(getBlockType(internalLoc));
								final BlockData dat = getBlockData(internalLoc);
								if (dat != null) {
									b.setBlockData(dat.clone());
								}
								final String str = getBlockState(internalLoc);
								if (str != null) {
									final BlockState state = b.getState();
									DataConverter.getConverterForBlock(state).ifPresent((s) -> {
										try {
											final ByteArrayInputStream in = new ByteArrayInputStream(
													Base64.stringToData(str));
											final DataInputStream dataIn = new DataInputStream(in);
											s.readFrom(dataIn, state);
											dataIn.close();
											in.close();
											// The state object is a copy, so it is pushed back to
											// the world with update after its data is read in.
											state.update();
										} catch (IOException e) {
											e.printStackTrace();
										}
									});
								}
							}
						}
					}
					doing = false;
				});
				while (doing) {
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
					}
				}
				return null;
			});
		}

		@Override
		public final boolean equals(Object other) {
			// Equality compares dimensions, material and block data text, ignoring case. Block
			// states are not compared.
			if (other instanceof SnapshotData) {
				final SnapshotData data = (SnapshotData) other;
				if (x == data.x && y == data.y && z == data.z) {
					for (int i = 0; i < x; i++) {
						for (int j = 0; j < y; j++) {
							for (int k = 0; k < z; k++) {
								final Location intLoc = new Location(null, i, j, k);
								if (getBlockType(intLoc) == data.getBlockType(intLoc)) {
									final BlockData d1 = getBlockData(intLoc);
									final BlockData d2 = data.getBlockData(intLoc);
									if (!(d1 == null && d2 != null)) {
										if (!(d1 != null && d2 == null)) {
											if (d1 != null || d2 != null) {
												if (!d1.getAsString().equalsIgnoreCase(d2.getAsString())) {
													return false;
												}
											}
										} else {
											return false;
										}
									} else {
										return false;
									}
								} else {
									return false;
								}
							}
						}
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
			return true;
		}

	}

	public static class PropertyController {

		private final PropertyType type;
		private boolean allowed;

		/**
		 * Starts with the property's standard value.
		 */
		protected PropertyController(final PropertyType type) {
			this(type, type.getStandardValue());
		}

		protected PropertyController(final PropertyType type, final boolean allowed) {
			this.type = type;
			this.allowed = allowed;
		}

		/**
		 * Two controllers are equal when both the property and the allowed flag match.
		 */
		@Override
		public final boolean equals(final Object o) {
			if (!(o instanceof PropertyController)) {
				return false;
			}
			final PropertyController con = (PropertyController) o;
			return type == con.type && allowed == con.allowed;
		}

		public PropertyType getProperty() {
			return type;
		}

		public boolean isAllowed() {
			return allowed;
		}

		public boolean isDenied() {
			return !isAllowed();
		}

		public void setAllowed() {
			allowed = true;
		}

		public void setDenied() {
			allowed = false;
		}

	}

	public boolean rename(final String name) {
		// The name check is case-sensitive across all plots.
		final Stream<Plot> plots = Filer.getPlotsGlobal().filter((t) -> {
			return t.getPlotName().equals(name);
		});
		if (plots.count() > 0L) {
			return false;
		}
		// Only owned plots announce the rename.
		if (ownerUID != null) {
			broadcast(Plots.getPrefix() + ChatColor.GREEN + "Das Grundstück '" + this.name + "' wurde in '" + name
					+ "' umbenannt!");
		}
		// The plot is removed while it still has its old name and saved after the change, so the
		// Filer sees each name at the matching step.
		Filer.removePlot(this);
		this.name = name;
		Filer.savePlot(this);
		return true;
	}

	/**
	 * Gets the origin location of this plot
	 * 
	 * @return The origin
	 */
	public final Location getOrigin() {
		// The origin is the lower X and Z corner. Its Y is the controller's minimum, or -64
		// without height control.
		final int y = Plots.config.isHeigthControllingEnabled() ? controller.getMinY() : -64;
		final int x = startX > endX ? endX : startX;
		final int z = startZ > endZ ? endZ : startZ;
		return new Location(world, x, y, z);
	}

	/**
	 * Calculates the size of this plot.
	 * 
	 * @return The plot dimension
	 */
	public final Location getSize() {
		final int y = Plots.config.isHeigthControllingEnabled() ? controller.getMaxY()
				- controller.getMinY() : 384;
		final int x = startX > endX ? (startX - endX) : (endX - startX);
		final int z = startZ > endZ ? (startZ - endZ) : (endZ - startZ);
		return new Location(null, x, y, z);
	}

	private volatile boolean doing = false;

	/**
	 * Creates a snapshot of this plot.
	 * 
	 * @return This {@link SnapshotData}.
	 */
	public final Optional<CompletableFuture<SnapshotData>> createSnapshot() {
		// When snapshots are disabled, no future is created at all.
		if (!Plots.config.arePlotSnapshotsEnabled()) {
			return Optional.empty();
		}
		final CompletableFuture<SnapshotData> fut = new CompletableFuture<SnapshotData>();
		// Blocks are read on the main thread through the scheduler. This thread waits for the flag
		// and then returns the filled snapshot.
		return Optional.ofNullable(fut.completeAsync(() -> {
			final AtomicReference<SnapshotData> ref = new AtomicReference<>(null);
			doing = true;
			Bukkit.getScheduler().runTask(Plots.PLOTS, () -> {
				final Location size = getSize();
				final Location origin = getOrigin();
				final SnapshotData data = new SnapshotData(size.getBlockX(), size.getBlockY(), size.getBlockZ());
				for (int x = 0; x < size.getBlockX(); x++) {
					for (int y = 0; y < size.getBlockY(); y++) {
						for (int z = 0; z < size.getBlockZ(); z++) {
							// Snapshot index y is read at origin Y plus y, the same offset
							// replaceBlocks writes with, so both must change together for a
							// snapshot to land where it was taken.
							final Location loc = new Location(origin.getWorld(), origin.getBlockX() + x,
									origin.getBlockY() + y, origin.getBlockZ() + z);
							final Block block = loc.getBlock();
							data.setBlock(block, new Location(null, x, y, z));
						}
					}
				}
				ref.set(data);
				doing = false;
			});

			while (doing) {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
				}
			}
			return ref.get();
		}));
	}

	/**
	 * Sets the plot price
	 * 
	 * @param price The price of the plot
	 */
	public void setPlotPrice(final double price) {
		// Ignored while pricing is disabled, so the stored price stays unchanged.
		if (!Plots.config.isPricingEnabled()) {
			return;
		}
		plotPrice = price;
	}

	/**
	 * Gets the plot price
	 * 
	 * @return The plot price
	 */
	public double getPlotPrice() {
		// Returns 0 while pricing is disabled. The stored price is kept for when it is enabled
		// again.
		return Plots.config.isPricingEnabled() ? plotPrice : 0.00D;
	}

	/**
	 * Broadcasts a message on this plot
	 * 
	 * @param message The message
	 */
	public void broadcast(final String message) {
		// A null owner or a lookup failure is swallowed. Members who are offline are skipped.
		try {
			final Player p = Bukkit.getPlayer(ownerUID);
			if (p != null) {
				p.sendMessage(message);
			}
		} catch (Throwable e) {
		}
		for (final UUID user : members) {
			try {
				final Player p = Bukkit.getPlayer(user);
				if (p != null) {
					p.sendMessage(message);
				}
			} catch (Throwable e) {
			}
		}
	}

	private boolean reset = false;

	public final void setReset(final boolean reset) {
		this.reset = reset;
	}

	/**
	 * Checks if the plot is being reset right now
	 * 
	 * @return <tt>true</tt> - yes
	 */
	public final boolean isBeingReset() {
		// Reports false whenever snapshots are disabled, whatever the stored flag says.
		return Plots.config.arePlotSnapshotsEnabled() ? reset : false;
	}

	private boolean snapping = false;

	public final void setBeingSnapped(final boolean snapping) {
		this.snapping = snapping;
	}

	/**
	 * Checks if a snapshot of the plot is being taken right now
	 * 
	 * @return <tt>true</tt> - yes
	 */
	public final boolean isBeingSnapped() {
		// Reports false whenever snapshots are disabled, whatever the stored flag says.
		return Plots.config.arePlotSnapshotsEnabled() ? snapping : false;
	}

	/**
	 * true gives the X extent, false the Z extent, both as absolute corner differences.
	 */
	public int getLength(final boolean xAxis) {
		return xAxis ? (startX > endX ? (startX - endX) : (endX - startX)) : (startZ > endZ ? (startZ - endZ) : (endZ - startZ));
	}

	@Override
	public boolean equals(final Object o) {
		// World and plot names are compared ignoring case. Members, sign location and price are
		// not part of equality.
		if (o == this) {
			return true;
		}
		if (o instanceof Plot) {
			final Plot p = ((Plot) o);
			if (p.controller.equals(controller) && p.properties.equals(properties)
					&& p.world.getName().equalsIgnoreCase(world.getName()) && p.type == type
					&& (ownerUID == null ? p.ownerUID == null : ownerUID.equals(p.ownerUID))
					&& p.name.equalsIgnoreCase(name) && p.startX == startX && p.startZ == startZ && p.endX == endX
					&& p.endZ == endZ) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Represents the world on which this plot is located.
	 */
	private final World world;

	/**
	 * The height controller of this plot.
	 */
	private final HeightController controller;

	/**
	 * The UUID of the owner of this plot.
	 */
	private UUID ownerUID;

	/**
	 * A set of all members of this plot.
	 */
	private Set<UUID> members;

	/**
	 * The plot name.
	 */
	private String name;

	/**
	 * The X coordinate of the starting corner.
	 */
	private final int startX;

	/**
	 * The Z coordinate of the starting corner.
	 */
	private final int startZ;

	/**
	 * The X coordinate of the ending corner.
	 */
	private final int endX;

	/**
	 * The Z coordinate of the ending corner.
	 */
	private final int endZ;

	/**
	 * Represents all properties of this plot.
	 */
	private final HashMap<PropertyType, PropertyController> properties;

	/**
	 * The location of the sign for this plot.
	 */
	private Location sign;

	/**
	 * The plot type
	 */
	private PlotType type;

	/**
	 * The plot price
	 */
	private double plotPrice;

	/**
	 * Constructor call.
	 * 
	 * @param members The members set
	 * @param owner   The owner
	 * @param name    The name
	 * @param world   The world
	 * @param type    The type
	 * @param startX  The X.start value
	 * @param endX    The X.end value
	 * @param startZ  The Z.start value
	 * @param endZ    The Z.end value
	 * @param sign    The sign
	 */
	public Plot(final Set<UUID> members, final UUID owner, final String name, final World world,
			final PlotType type, final int startX, final int endX, final int startZ, final int endZ,
			final Location sign) {
		this.ownerUID = owner;
		// A given members set is kept and mutated by addMember and removeMember. Null starts a
		// new empty set.
		this.members = members == null ? new HashSet<>() : members;
		this.name = name;
		this.sign = sign;
		this.startX = startX;
		this.startZ = startZ;
		// Every plot starts with the standard height controller and no stored properties.
		this.controller = HeightController.createStandard();
		this.properties = new HashMap<>();
		this.endX = endX;
		this.endZ = endZ;
		this.type = type;
		this.world = world;
	}

	public Plot(final String name, final World world, final PlotType type, final int startX, final int endX,
			final int startZ, final int endZ, final Location sign) {
		this(null, null, name, world, type, startX, endX, startZ, endZ, sign);
	}

	/**
	 * Sets a property to allowed
	 * 
	 * @param type The property
	 */
	public final void setAllowed(final PropertyType type) {
		if (!properties.containsKey(type)) {
			properties.put(type, new PropertyController(type, true));
		} else {
			final PropertyController con = properties.get(type);
			con.setAllowed();
		}
	}

	/**
	 * Sets a property to denied
	 * 
	 * @param type The property
	 */
	public final void setDenied(final PropertyType type) {
		if (!properties.containsKey(type)) {
			properties.put(type, new PropertyController(type, false));
		} else {
			final PropertyController con = properties.get(type);
			con.setDenied();
		}
	}

	/**
	 * Checks if a property is allowed for the player
	 * 
	 * @param type The property to check
	 * @param p    The player
	 * @return <tt>true</tt> if the property is allowed
	 */
	public final boolean isAllowed(final PropertyType type, @Nullable final Player p) {
		// A property with no stored entry returns its standard value for everyone, without the
		// owner, member or permission checks below. Those checks only apply once an entry exists,
		// for example after getProperty or resetProperties.
		if (!properties.containsKey(type)) {
			return type.getStandardValue();
		} else {
			if (p != null) {
				// Owner, members and holders of plots.admin always pass. Holders of plots.world
				// pass only while ADMIN_OVERRIDE is not allowed. That inner check passes a null
				// player so it reads the plain stored value.
				if (p.getUniqueId().equals(ownerUID) || isMember(p) || p.hasPermission("plots.admin")
						|| (p.hasPermission("plots.world")
								&& !isAllowed(PropertyType.ADMIN_OVERRIDE, null))) {
					return true;
				}
			}
			return properties.get(type).isAllowed();
		}
	}

	/**
	 * Gets the {@link HeightController}
	 * 
	 * @return this {@link HeightController}
	 */
	public final HeightController getHeightController() {
		return this.controller;
	}

	/**
	 * Sets the owner of this plot
	 * 
	 * @param p The offline player of the owner
	 */
	public void setOwner(final OfflinePlayer p) {
		ownerUID = p == null ? null : p.getUniqueId();
	}

	/**
	 * Gets the name of the player that is owner of this plot.
	 * 
	 * @return The name if present, else an empty optional.
	 */
	@Deprecated
	public Optional<String> getOwnerName() {
		final Optional<OfflinePlayer> owner = getOwner();
		return owner.map(OfflinePlayer::getName);
	}

	/**
	 * Gets the player who owns this plot
	 * 
	 * @return The player, or an empty {@link Optional}
	 */
	public Optional<OfflinePlayer> getOwner() {
		if (ownerUID == null) {
			return Optional.empty();
		}
		return Optional.ofNullable(Bukkit.getOfflinePlayer(ownerUID));
	}

	/**
	 * Gets the UUID of the player that is owner of this plot.
	 * 
	 * @return The UUID if present, else an empty optional.
	 */
	public Optional<UUID> getOwnerUID() {
		return Optional.ofNullable(ownerUID);
	}

	/**
	 * Gets all members of this plot.
	 * 
	 * @return All members.
	 */
	public UUID[] getMembers() {
		return members.toArray(new UUID[0]);
	}

	/**
	 * Gets the ids of all members of this plot.
	 * 
	 * @return The members' ids.
	 */
	public Set<UUID> getMemberIds() {
		return members;
	}

	/**
	 * Adds a player to the plot members.
	 * 
	 * @param The player to add.
	 * @return <tt>false</tt>, if the player was already a member, or not able to be
	 *         a member
	 */
	public boolean addMember(final OfflinePlayer player) {
		if (player == null) {
			return false;
		}
		// Duplicates are refused, so each UUID appears at most once.
		if (members.contains(player.getUniqueId())) {
			return false;
		}
		return members.add(player.getUniqueId());
	}

	/**
	 * Removes a player from the plot members.
	 * 
	 * @param The player to remove.
	 * @return <tt>false</tt>, if the player was already not a member, or not able
	 *         to be a member
	 */
	public boolean removeMember(final OfflinePlayer player) {
		if (player == null) {
			return false;
		}
		if (!members.contains(player.getUniqueId())) {
			return false;
		}
		return members.remove(player.getUniqueId());
	}

	/**
	 * Clears the members set
	 */
	public void clearMembers() {
		// If clear leaves elements behind, a fresh set replaces it.
		members.clear();
		if (!members.isEmpty()) {
			members = new HashSet<>();
		}
	}

	/**
	 * Checks if a player is member of this plot.
	 * 
	 * @param player The player to check for
	 * @return <tt>true</tt>, if the player is a member
	 */
	public boolean isMember(final OfflinePlayer player) {
		if (player == null) {
			return false;
		}
		return members.contains(player.getUniqueId());
	}

	/**
	 * Gets the plot type
	 * 
	 * @return The plot type.
	 */
	public PlotType getPlotType() {
		return this.type;
	}

	/**
	 * Gets the sign location of this plot
	 * 
	 * @return the sign location
	 */
	public Optional<Location> getSignLocation() {
		if (sign == null) {
			return Optional.empty();
		}
		// Returns a copy so callers cannot move the stored sign location.
		return Optional.ofNullable(new Location(sign.getWorld(), sign.getX(), sign.getY(), sign.getZ()));
	}

	/**
	 * Creates the sign of this plot.
	 */
	@Deprecated(since = "1.13", forRemoval = true)
	public void createSign() {
		updateSign();
	}

	/**
	 * Updates the information of the sign of this plot
	 */
	public void updateSign() {
		if (sign != null) {
			final Location loc = new Location(sign.getWorld(), sign.getX(), sign.getY(), sign.getZ());
			// If no sign is present, a liquid or empty block below is turned into dirt so the
			// placed sign has ground, then the configured default sign type is placed.
			if (!(SignType.isSign(loc.getBlock()))) {
				final Location ground = new Location(loc.getWorld(), loc.getX(), loc.getY() - 1D, loc.getZ());
				if (ground.getBlock().isLiquid() || ground.getBlock().isEmpty()) {
					ground.getBlock().setType(Material.DIRT);
				}
				loc.getBlock().setType(Plots.config.getDefaultSign().getGroundType());
			}
			final Block b = loc.getBlock();
			final BlockState blockState = b.getState();
			if (blockState instanceof Sign) {
				final Sign s = (Sign) blockState;
				// Line 0 is the header, line 1 the plot name, line 2 blank, and line 3 the
				// status.
				s.setLine(0, new StringBuilder().append(ChatColor.AQUA).append("[").append(ChatColor.YELLOW)
						.append("Plot").append(ChatColor.AQUA).append("]").toString());
				s.setLine(1, new StringBuilder()
						.append(ColorHelper.convert(Plots.config.getSignColor())).append(getPlotName())
						.toString());
				s.setLine(2, "");
				String text = "";
				// Public and sandbox plots show the public text. UNKNOWN shows the error text.
				// Unowned plots show a price or "free". Owned plots show the owner's name, or
				// a placeholder when it is unknown.
				if (!type.isPublic() && !type.isSandbox()) {
					if (type == PlotType.UNKNOWN) {
						text = new StringBuilder().append(ChatColor.RED).append(ChatColor.BOLD)
								.append(Translate.translate("plots.info.error", null)).toString();
					} else {
						if (ownerUID == null) {
							if (getPlotPrice() > 0.00D) {
								// The price uses the economy formatter when Vault is loaded
								// and falls back to the plain double text when the formatter
								// gives null.
								String str = Plots.isVaultLoaded() ? Plots.ECO_format(getPlotPrice()).get()
										: Double.toString(getPlotPrice());
								if (str == null) {
									str = Double.toString(getPlotPrice());
								}
								text = new StringBuilder()
										.append(ColorHelper.convert(Plots.config.getSignColor())).append(str)
										.toString();
							} else {
								text = new StringBuilder()
										.append(ColorHelper.convert(Plots.config.getSignColor()))
										.append(Translate.translate("plots.info.free", null)).toString();
							}
						} else {
							final OfflinePlayer player = Bukkit.getOfflinePlayer(ownerUID);
							if (player == null || player.getName() == null) {
								text = new StringBuilder()
										.append(ColorHelper.convert(Plots.config.getSignColor()))
										.append("* ").append(Translate.translate("plots.info.unknown", null))
										.append(" *").toString();
							} else {
								text = new StringBuilder()
										.append(ColorHelper.convert(Plots.config.getSignColor()))
										.append(player.getName()).toString();
							}
						}
					}
				} else {
					text = new StringBuilder().append(ChatColor.GREEN)
							.append(Translate.translate("plots.info.public", null)).toString();
				}
				s.setLine(3, text);
				s.update();
			} else {
				// The sign cannot be written when the block is not a sign after placement, so only
				// a message is printed.
				System.err.println(new StringBuilder().append("Block at [world=").append(sign.getWorld().getName())
						.append(",x=").append(sign.getBlockX()).append(",y=").append(sign.getBlockY()).append(",z=")
						.append(sign.getBlockZ()).append("] is no valid sign!").toString());
			}
		}
	}

	/**
	 * Checks if this plot is in an errored state
	 * 
	 * @return <tt>true</tt> - if the plot type is unknown
	 */
	public final boolean isErrored() {
		return type == PlotType.UNKNOWN;
	}

	/**
	 * Checks if the plot is owned by a player
	 * 
	 * @return <tt>true</tt> - if the plot is owned by a player, else
	 *         <tt>false</tt>
	 */
	public boolean isOwned() {
		return getOwnerUID().isPresent();
	}

	/**
	 * Gets the name of this plot.
	 * 
	 * @return The name.
	 */
	public String getPlotName() {
		return this.name;
	}

	/**
	 * Gets the X value of the starting corner
	 * 
	 * @return The X.start value
	 */
	public int getStartX() {
		return this.startX;
	}

	/**
	 * Gets the Z value of the starting corner
	 * 
	 * @return The Z.start value
	 */
	public int getStartZ() {
		return this.startZ;
	}

	/**
	 * Gets the X value of the ending corner
	 * 
	 * @return The X.end value
	 */
	public int getEndX() {
		return this.endX;
	}

	/**
	 * Gets the Z value of the ending corner
	 * 
	 * @return The Z.end value
	 */
	public int getEndZ() {
		return this.endZ;
	}

	/**
	 * Gets the world of this plot
	 * 
	 * @return The world of this plot
	 */
	public World getWorld() {
		return world;
	}

	/**
	 * Sets the new sign location
	 * 
	 * @param loc The new location
	 */
	public void setSignLocation(final Location loc) {
		this.sign = loc;
	}

	/**
	 * Sets the new plot type.
	 * 
	 * @param newType The new plot type.
	 */
	@Deprecated
	public void setPlotType(final PlotType newType) {
		this.type = newType;
	}

	/**
	 * Gets a property from this plot.
	 * 
	 * @param prop The property type
	 * @return The {@link PropertyController} of said type
	 */
	public Optional<PropertyController> getProperty(final PropertyType prop) {
		if (prop == null) {
			return Optional.empty();
		}
		// A missing controller is created with the standard value and stored, so this getter also
		// changes which branch isAllowed takes for this type.
		PropertyController con = properties.get(prop);
		if (con == null) {
			con = new PropertyController(prop);
			properties.put(prop, con);
		}
		return Optional.ofNullable(con);
	}

	/**
	 * Resets all properties to their standard value.
	 */
	public void resetProperties() {
		// Every property type ends up with a stored controller, so afterwards isAllowed always
		// applies the player checks.
		for (final PropertyType type : PropertyType.values()) {
			PropertyController con = properties.get(type);
			if (con == null) {
				con = new PropertyController(type);
				properties.put(type, con);
			}
			if (type.getStandardValue()) {
				con.setAllowed();
			} else {
				con.setDenied();
			}
		}
	}

}
