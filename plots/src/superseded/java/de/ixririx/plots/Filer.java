/*
 * Stores plots and the older areas as small line-based text files, keeps the ones it has loaded in
 * two static caches, and builds the plugin's Config from a YAML file. Most plot queries go through
 * getPlotsGlobal. It lists the plot directory and loads each file through getPlotGlobal, which
 * checks the cache first and otherwise parses and caches the file. The resulting stream is then
 * filtered by world, type, owner or position. Writes go through savePlot, which rewrites the data
 * file and keeps a separate price file in step, and saveAndClear writes out and empties both
 * caches. Snapshot files are binary and live in their own directory, and they are only read or
 * written while snapshots are enabled. Nearly every method consults Plots.config, so readConfig
 * must have produced it first; readConfig in turn creates the file if needed and lets updateConfig
 * fill in missing sections before the file is read.
 */
package de.ixririx.plots;

import de.ixririx.plots.Plot.PropertyType;
import de.ixririx.plots.Plot.SnapshotData;
import de.ixririx.plots.util.StreamUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public final class Filer
{

    /**
     * Relative path of the language directory, built with the platform separator and ending in
     * one, so a file name can be appended directly.
     */
    public static final String LANG_PATH = new StringBuilder("plugins").append(File.separator).append("Plots").append(File.separator).append("lang").append(File.separator).toString();
    /**
     * Accepts only plot and area data files: "home.dat" passes, while "home_price.dat" and
     * "home_lock.dat" are rejected even though they also end in ".dat". Callers strip the last
     * four characters to get the name back.
     */
    private static final FilenameFilter PLOT_FILTER = (dir, fileName) -> fileName.endsWith(".dat") && !fileName.endsWith("_price.dat") && !fileName.endsWith("_lock.dat");
    private static final String SNAPSHOTS_DIR = new StringBuilder("plugins").append(File.separator).append("Plots").append(File.separator).append("snapshots").toString();
    /**
     * The leading "." makes this path relative to the process working directory rather than to the
     * plugin, so the server must be started from its root folder for the config to be found.
     */
    private static final String CONFIG_FILE = new StringBuilder(".").append(File.separator).append("plugins").append(File.separator).append("Plots").append(File.separator).append("config.yml").toString();
    private static final String OLD_CONFIG_FILE = new StringBuilder(".").append(File.separator).append("plugins").append(File.separator).append("Plots").append(File.separator).append("config.txt").toString();
    /**
     * Cache of loaded plots, filled by getPlotGlobal and savePlot and emptied by saveAndClear.
     * Lookups by name scan it before touching disk, so a cached plot wins over a changed file on
     * disk until the cache is cleared.
     */
    private static ArrayList<Plot> plots = new ArrayList<Plot>();
    /**
     * Cache of loaded areas, kept the same way as the plot cache: filled by getAreaGlobal and
     * saveArea, shrunk by removeArea, emptied by saveAndClear.
     */
    @Deprecated
    private static ArrayList<Area> areas = new ArrayList<Area>();

    /**
     * Writes every cached plot and area back to disk, then empties both caches and trims their
     * backing arrays. Entries whose write fails are still dropped from memory. Each next lookup
     * then reloads from the files.
     */
    public static synchronized void saveAndClear()
    {
	for (Plot plot : plots)
	{
	    savePlot(plot);
	}
	plots.clear();
	plots.trimToSize();

	for (Area area : areas)
	{
	    saveArea(area);
	}
	areas.clear();
	areas.trimToSize();
    }

    // --------------------------------------------------------------Areas----------
    @Deprecated
    public static synchronized boolean removeArea(final String name)
    {
	// The file is deleted before the cache is touched, so even when no cached area carries this
	// name the file is still removed.
	File file = new File(new StringBuilder(Plots.AREA_DIR).append(name).append(".dat").toString());
	if (file.exists())
	{
	    file.delete();
	}
	// The subList spans the whole list, so iterating it walks every cached area. Removing from the
	// backing list invalidates that view, which is why the loop breaks right after the first
	// case-insensitive name match instead of calling next again.
	final List<Area> list = areas.subList(0, areas.size());
	for (Area area : list)
	{
	    if (area.getAreaName().equalsIgnoreCase(name))
	    {
		areas.remove(area);
		break;
	    }
	}
	// True whenever the file is gone afterwards, which includes the case where it never existed.
	return !file.exists();
    }

    /**
     * Deletes by name first; the name-based removal may already have dropped a cached entry with a
     * matching name, so the object itself is removed only if it is still in the cache. Returns
     * false and keeps the cache unchanged if the file could not be deleted.
     */
    @Deprecated
    public static synchronized boolean removeArea(final Area area)
    {
	if (removeArea(area.getAreaName()))
	{
	    if (areas.contains(area))
	    {
		areas.remove(area);
	    }
	    return true;
	}
	return false;
    }

    /**
     * Writes one line of six space-separated fields: name, world name and four coordinates. Areas
     * in worlds that are not plot worlds are refused with false. Only an IOException is caught and
     * turned into false.
     */
    @Deprecated
    private static synchronized boolean saveArea(final String name, final World world, final int Sx, final int Ex, final int Sz, final int Ez)
    {
	if (!Plots.config.isPlotWorld(world))
	{
	    return false;
	}
	try
	{
	    File plot = new File(new StringBuilder(Plots.AREA_DIR).append(name).append(".dat").toString());
	    if (!plot.exists())
	    {
		plot.createNewFile();
	    }
	    // FileWriter truncates the file, so a save always replaces the whole previous content
	    // rather than appending a line.
	    FileWriter fw = new FileWriter(plot);
	    BufferedWriter bw = new BufferedWriter(fw);
	    bw.write(new StringBuilder(name).append(" ").append(world.getName()).append(" ").append(Sx).append(" ").append(Ex).append(" ").append(Sz).append(" ").append(Ez).toString());
	    bw.newLine();
	    bw.close();
	    return true;
	}
	catch (final IOException e)
	{
	    return false;
	}
    }

    /**
     * Adds the area to the cache only after the file write succeeded, and never adds it twice as
     * long as contains recognises it.
     */
    @Deprecated
    public static synchronized boolean saveArea(final Area area)
    {
	if (saveArea(area.getAreaName(), area.getWorld(), area.getStartX(), area.getStartZ(), area.getEndX(), area.getEndZ()))
	{
	    if (!areas.contains(area))
	    {
		areas.add(area);
	    }
	    return true;
	}
	return false;
    }

    /**
     * Returns null, not an empty value, when the location's world is not a plot world or no area
     * contains the block.
     */
    @Deprecated
    public static synchronized Area getArea(final Location loc)
    {
	if (!Plots.config.isPlotWorld(loc.getWorld()))
	{
	    return null;
	}
	// getAreasForWorld reloads every area file in the directory on each call, so this lookup costs
	// one file scan per call.
	final List<Area> plots = getAreasForWorld(loc.getWorld()).filter(new Predicate<Area>()
	{
	    @Override
	    public boolean test(final Area t)
	    {
		final int x = loc.getBlockX();
		final int z = loc.getBlockZ();
		// Both comparisons are strict, so the border blocks are outside: with startX 0 and endX
		// 10, x 0 and x 10 miss and x 1 to 9 hit.
		if (x > t.getStartX() && x < t.getEndX())
		{
		    if (z > t.getStartZ() && z < t.getEndZ())
		    {
			return true;
		    }
		}
		return false;
	    }
	}).toList();
	// With several overlapping matches any one of them may be returned; with one or none this is
	// the single match or null.
	return (plots.size() > 1 ? plots.stream().findAny() : plots.stream().findFirst()).orElse(null);
    }

    /**
     * Resolves the area by name across all worlds and then discards it, returning null, if it
     * lives in a different world (names compared case-insensitively).
     */
    @Deprecated
    public static synchronized Area getAreaWorld(final String name, final World w)
    {
	final Area area = getAreaGlobal(name);
	if (area == null)
	{
	    return null;
	}
	return area.getWorld().getName().equalsIgnoreCase(w.getName()) ? area : null;
    }

    /**
     * Looks in the cache first, comparing names case-insensitively, and only then reads AREA_DIR
     * plus name plus ".dat".
     */
    @Deprecated
    public static synchronized Area getAreaGlobal(final String name)
    {
	for (final Area area : areas)
	{
	    if (area.getAreaName().equalsIgnoreCase(name))
	    {
		return area;
	    }
	}

	try
	{
	    File plot = new File(new StringBuilder(Plots.AREA_DIR).append(name).append(".dat").toString());
	    if (!plot.exists())
	    {
		return null;
	    }

	    // Only the first line is read; anything after it in the file is ignored.
	    BufferedReader br2 = new BufferedReader(new FileReader(plot));
	    String line = br2.readLine();
	    br2.close();

	    StringTokenizer toke = new StringTokenizer(line);
	    String areaName = toke.nextToken();
	    // An unloaded or unknown world name gives a null world here; the Config built by
	    // readConfig reports a null world as not a plot world, so such areas load as null.
	    World w = Bukkit.getWorld(toke.nextToken());
	    if (!Plots.config.isPlotWorld(w))
	    {
		return null;
	    }
	    int sX = Integer.parseInt(toke.nextToken());
	    int eX = Integer.parseInt(toke.nextToken());
	    int sZ = Integer.parseInt(toke.nextToken());
	    // A line with fewer than six tokens or a non-numeric coordinate throws here; the catch
	    // below prints the stack trace and returns null, so one broken file does not stop other
	    // lookups.
	    int eZ = Integer.parseInt(toke.nextToken());

	    // The Area constructor takes its coordinates as start X, start Z, end X, end Z, while the
	    // file stores start X, end X, start Z, end Z, so the values are regrouped on the way in.
	    Area area = new Area(areaName, sX, sZ, eX, eZ, w);
	    if (!areas.contains(area))
	    {
		areas.add(area);
	    }
	    return area;
	}
	catch (Exception e)
	{
	    System.err.print("Error while area loading!");
	    e.printStackTrace();
	    return null;
	}
    }

    /**
     * Returns an empty stream for non-plot worlds without touching disk; otherwise loads all areas
     * and keeps those whose world name matches case-insensitively.
     */
    @Deprecated
    public static synchronized Stream<Area> getAreasForWorld(final World w)
    {
	if (!Plots.config.isPlotWorld(w))
	{
	    return StreamUtil.empty();
	}
	return getAreas().filter(new Predicate<Area>()
	{
	    @Override
	    public boolean test(final Area t)
	    {
		return t.getWorld().getName().equalsIgnoreCase(w.getName());
	    }
	});
    }

    /**
     * Reuses the plot file filter on AREA_DIR, loads each listed name through getAreaGlobal, and
     * drops areas outside plot worlds.
     */
    @Deprecated
    public static synchronized Stream<Area> getAreas()
    {
	try
	{
	    File dir = new File(Plots.AREA_DIR);
	    // File.list returns null when the directory is missing; the resulting exception in the
	    // loop is caught below and yields an empty stream.
	    String[] names = dir.list(PLOT_FILTER);
	    List<Area> list = new ArrayList<Area>();

	    for (int i = 0; i < names.length; i++)
	    {
		// Removing the last four characters strips ".dat", turning "spawn.dat" into the area name
		// "spawn".
		Area area = getAreaGlobal(names[i].substring(0, names[i].length() - 4));
		if (area != null && Plots.config.isPlotWorld(area.getWorld()))
		{
		    list.add(area);
		}
	    }
	    return StreamUtil.createFrom(list);
	}
	catch (Throwable e)
	{
	    return StreamUtil.empty();
	}
    }

    /**
     * Reports whether every plot, in one world or in all worlds when w is null, has the same
     * minimum and maximum height. With height control switched off, and for an empty stream, the
     * answer is true.
     */
    public static synchronized boolean doPlotsHaveSameHeights(final World w)
    {
	if (!Plots.config.isHeigthControllingEnabled())
	{
	    return true;
	}
	final Stream<Plot> plots = (w != null ? getPlotsForWorld(w) : getPlotsGlobal());
	// The -1 bounds mark that no reference has been taken yet; the first plot seen copies its
	// bounds into this holder and every later plot is compared against them.
	final HeightController con = HeightController.createCustom(-1, -1);
	// allMatch stops at the first mismatch: with plots at 0 to 256, 0 to 256 and 10 to 100, the
	// third returns false and the whole call is false.
	return plots.allMatch(plot -> {
	    if (con.getMinY() == -1 || con.getMaxY() == -1)
	    {
		con.setMinY(plot.getHeightController().getMinY());
		con.setMaxY(plot.getHeightController().getMaxY());
	    }
	    else if (con.getMinY() != plot.getHeightController().getMinY() || con.getMaxY() != plot.getHeightController().getMaxY())
	    {
		return false;
	    }
	    return true;
	});
    }

    /**
     * Checks whether any block column between the two corners, both bounds inclusive, already lies
     * inside a plot. Non-plot worlds always report false. Every probe calls getPlot, which reloads
     * all plot files, so the cost grows with area size times plot count.
     */
    public static synchronized Boolean isAlreadyInUse(final World w, final int startX, final int startZ, final int endX, final int endZ)
    {
	if (!Plots.config.isPlotWorld(w))
	{
	    return false;
	}
	if (!Plots.config.isHeigthControllingEnabled() || doPlotsHaveSameHeights(w))
	{
	    // When heights are not controlled, or all plots share one height range, a single probe per
	    // column at y 48 is used instead of scanning the whole height.
	    for (int x = startX; x <= endX; x++)
	    {
		for (int z = startZ; z <= endZ; z++)
		{
		    if (getPlot(new Location(w, x, 48, z)).isPresent())
		    {
			return true;
		    }
		}
	    }
	}
	else
	{
	    // Otherwise every y from 0 to 256 is probed per column: a 10 by 10 region means 100
	    // columns times 257 heights, up to 25700 getPlot calls before an answer is found.
	    for (int x = startX; x <= endX; x++)
	    {
		for (int z = startZ; z <= endZ; z++)
		{
		    for (int y = 0; y <= 256; y++)
		    {
			if (getPlot(new Location(w, x, y, z)).isPresent())
			{
			    return true;
			}
		    }
		}
	    }
	}
	return false;
    }

    // --------------------------------------------------------------Plots----------
    public static synchronized Optional<Plot> getPlot(final Location loc)
    {
	// Returns the plot whose interior holds the location's block, or empty for non-plot worlds and
	// unclaimed ground.
	if (!Plots.config.isPlotWorld(loc.getWorld()))
	{
	    return Optional.empty();
	}
	// Filters the full plot list rather than getPlotsForWorld, so the world check happens inside
	// the predicate by comparing names case-insensitively.
	final List<Plot> plots = getPlotsGlobal().filter(t -> {
	    final World w = loc.getWorld();
	    final int x = loc.getBlockX();
	    final int z = loc.getBlockZ();
	    if (!t.getWorld().getName().equalsIgnoreCase(w.getName()))
	    {
		return false;
	    }
	    // X and Z bounds are exclusive, just as for areas, so a block on the plot border does not
	    // belong to the plot.
	    if (x > t.getStartX() && x < t.getEndX())
	    {
		if (z > t.getStartZ() && z < t.getEndZ())
		{
		    if (!Plots.config.isHeigthControllingEnabled())
		    {
			return true;
		    }
		    final int y = loc.getBlockY();
		    final HeightController con = t.getHeightController();
		    // Y bounds are inclusive: with minY 0 and maxY 256 both y 0 and y 256 count as inside,
		    // while y 257 does not.
		    if (y >= con.getMinY() && y <= con.getMaxY())
		    {
			return true;
		    }
		}
	    }
	    return false;
	}).toList();
	// When plots overlap, any one of the matches may be returned.
	return plots.size() > 1 ? plots.stream().findAny() : plots.stream().findFirst();
    }

    /**
     * Loads or finds the plot by name in any world and keeps it only when its world name matches w
     * case-insensitively.
     */
    public static synchronized Optional<Plot> getPlotForWorld(final String name, final World w)
    {
	return getPlotGlobal(name).filter(plot -> plot.getWorld().getName().equalsIgnoreCase(w.getName()));
    }

    /**
     * Returns the cached plot with this name if there is one; otherwise parses PLOT_DIR plus name
     * plus ".dat", caches the result and returns it. Any exception during parsing is printed and
     * yields an empty result.
     */
    public static synchronized Optional<Plot> getPlotGlobal(final String name)
    {
	for (final Plot plot : plots)
	{
	    if (plot.getPlotName().equalsIgnoreCase(name))
	    {
		return Optional.ofNullable(plot);
	    }
	}

	try
	{
	    // Names are used as file names unchanged, so lookups on disk follow the file system's case
	    // rules while the cache scan above ignores case.
	    File plot = new File(new StringBuilder(Plots.PLOT_DIR).append(name).append(".dat").toString());
	    if (!plot.exists())
	    {
		return Optional.empty();
	    }

	    FileReader fr2 = new FileReader(plot);
	    BufferedReader br2 = new BufferedReader(fr2);

	    // The file layout is five lines: owner, name, world, type and four coordinates; the member
	    // ids; the height line; the sign position; and the property flags. savePlot writes the
	    // same layout.
	    final String first = br2.readLine();
	    final String members = br2.readLine();
	    String h = null;
	    String s = null;
	    String flags = null;
	    // readLine returns null at end of file instead of throwing, so for a file with only two
	    // lines these three stay null and the parsing steps below fall back to their defaults.
	    try
	    {
		h = br2.readLine();
		s = br2.readLine();
		flags = br2.readLine();
	    }
	    catch (Throwable e)
	    {
	    }
	    br2.close();
	    fr2.close();

	    StringTokenizer toke = new StringTokenizer(first);
	    String n = toke.nextToken();
	    UUID ownerId;
	    // "null" or any text that is not a valid UUID leaves the plot without an owner rather than
	    // failing the load.
	    if (n.equalsIgnoreCase("null"))
	    {
		ownerId = null;
	    }
	    else
	    {
		try
		{
		    UUID id = UUID.fromString(n);
		    if (id != null)
		    {
			ownerId = id;
		    }
		    else
		    {
			ownerId = null;
		    }
		}
		catch (Throwable t)
		{
		    ownerId = null;
		}
	    }
	    String plotName = toke.nextToken();
	    // An unloaded world gives null here and the plot is not loaded or cached at all.
	    World w = Bukkit.getWorld(toke.nextToken());
	    if (!Plots.config.isPlotWorld(w))
	    {
		return Optional.empty();
	    }
	    PlotType type;
	    try
	    {
		// A type name that is not registered, or a missing token, turns into PlotType.UNKNOWN
		// instead of an error, so the plot can still be loaded.
		type = PlotType.getPlotTypeByName(toke.nextToken()).orElse(PlotType.UNKNOWN);
	    }
	    catch (Throwable e)
	    {
		type = PlotType.UNKNOWN;
	    }
	    int sX = Integer.parseInt(toke.nextToken());
	    int eX = Integer.parseInt(toke.nextToken());
	    int sZ = Integer.parseInt(toke.nextToken());
	    int eZ = Integer.parseInt(toke.nextToken());

	    // Tokens that are not valid UUIDs are skipped one by one, so a single bad entry does not
	    // drop the other members. If the second line is missing entirely, the tokenizer throws and
	    // the outer catch rejects the whole plot.
	    StringTokenizer toke2 = new StringTokenizer(members);
	    final List<UUID> list = new ArrayList<>();

	    while (toke2.hasMoreTokens())
	    {
		final String str = toke2.nextToken();
		try
		{
		    final UUID uid = UUID.fromString(str);
		    list.add(uid);
		}
		catch (IllegalArgumentException e)
		{
		}
	    }

	    // Defaults of 0 and 256 stay in place if the height line is absent or malformed. The third
	    // number must parse for the line to be accepted, but its value is discarded.
	    int minY = 0;
	    int maxY = 256;
	    try
	    {
		final StringTokenizer t = new StringTokenizer(h);
		minY = Integer.parseInt(t.nextToken());
		maxY = Integer.parseInt(t.nextToken());
		Integer.parseInt(t.nextToken());
	    }
	    catch (Throwable e)
	    {
	    }

	    // An empty sign line, as written for plots without a sign, makes the first nextToken
	    // throw, leaving sign null.
	    Location sign = null;
	    try
	    {
		final StringTokenizer t = new StringTokenizer(s);
		final int x = Integer.parseInt(t.nextToken());
		final int y = Integer.parseInt(t.nextToken());
		final int z = Integer.parseInt(t.nextToken());
		sign = new Location(w, x, y, z);
	    }
	    catch (Throwable e)
	    {
	    }

	    Plot newPlot = new Plot(list, ownerId, plotName, w, type, sX, eX, sZ, eZ, sign);
	    try
	    {
		// Flags look like "NAME=true;OTHER=false". Each pair is handled in its own try, so an
		// unknown property name or a pair without "=" is skipped without affecting the rest. A
		// null flags line makes the tokenizer throw and leaves all flags untouched.
		final StringTokenizer flagToke = new StringTokenizer(flags, ";");
		while (flagToke.hasMoreTokens())
		{
		    try
		    {
			final String flagPair = flagToke.nextToken();
			final StringTokenizer pair = new StringTokenizer(flagPair, "=");
			final PropertyType prop = PropertyType.valueOf(pair.nextToken());
			final boolean allowed = Boolean.parseBoolean(pair.nextToken());
			if (allowed)
			{
			    newPlot.setAllowed(prop);
			}
			else
			{
			    newPlot.setDenied(prop);
			}
		    }
		    catch (Throwable e)
		    {
		    }
		}
	    }
	    catch (Throwable e)
	    {
	    }

	    // Equal bounds would leave a range with no height span, so "64 64 0" is widened to the
	    // full range of 0 to 256.
	    if (minY == maxY)
	    {
		minY = 0;
		maxY = 256;
	    }

	    newPlot.getHeightController().setMinY(minY);
	    newPlot.getHeightController().setMaxY(maxY);
	    // getPlotPrice returns 0 when no price file exists or it can't be read, and a 0 price is
	    // still applied here.
	    final double price = getPlotPrice(newPlot.getPlotName());
	    if (price >= 0)
	    {
		newPlot.setPlotPrice(price);
	    }

	    // Relies on Plot's equality to avoid storing a second copy of the same plot in the cache.
	    if (!plots.contains(newPlot))
	    {
		plots.add(newPlot);
	    }
	    return Optional.ofNullable(newPlot);
	}
	catch (final Exception e)
	{
	    System.err.print("Error while plot loading!");
	    e.printStackTrace();
	    return Optional.empty();
	}
    }

    /**
     * True only when the player owns at least two plots of the given type: one owned plot gives a
     * count of 1 and false. In PER_WORLD mode the count is limited to world w, or spans all worlds
     * when w is null; WHOLE_SERVER always counts across worlds.
     */
    public static synchronized boolean hasMultiplePlots(final OfflinePlayer p, final PlotType type, final World w)
    {
	if (Plots.config.getPlotMode() == PlotMode.WHOLE_SERVER)
	{
	    if (getPlotsGlobal().filter(new Predicate<Plot>()
	    {
		@Override
		public boolean test(final Plot t)
		{
		    // isOwned is checked first, so getOwnerUID().get() is only reached for plots that have
		    // an owner.
		    if (t.isOwned() && t.getOwnerUID().get().equals(p.getUniqueId()) && t.getPlotType() == type)
		    {
			return true;
		    }
		    return false;
		}

	    }).count() > 1)
	    {
		return true;
	    }
	    return false;
	}
	else if (Plots.config.getPlotMode() == PlotMode.PER_WORLD)
	{
	    if (getPlotsGlobal().filter(new Predicate<Plot>()
	    {
		@Override
		public boolean test(final Plot t)
		{
		    if (t.isOwned() && t.getOwnerUID().get().equals(p.getUniqueId()) && t.getPlotType() == type && (w == null || t.getWorld().getName().equalsIgnoreCase(w.getName())))
		    {
			return true;
		    }
		    return false;
		}

	    }).count() > 1)
	    {
		return true;
	    }
	    return false;
	}
	// Only reached when the plot mode is neither of the two handled values; the answer is then
	// false.
	System.err.println("Plot Mode is invalid, this has to be an error!");
	return false;
    }

    /**
     * Reports whether the player owns any plot whose type could not be resolved when loaded. The
     * world narrowing follows the same rules as hasMultiplePlots, and other modes give false.
     */
    public static synchronized boolean hasInvalidPlot(final OfflinePlayer p, final World w)
    {
	if (Plots.config.getPlotMode() == PlotMode.WHOLE_SERVER)
	{
	    return getPlotsGlobal().filter(new Predicate<Plot>()
	    {
		@Override
		public boolean test(final Plot t)
		{
		    if (t.isOwned() && t.getOwnerUID().get().equals(p.getUniqueId()) && t.getPlotType() == PlotType.UNKNOWN)
		    {
			return true;
		    }
		    return false;
		}
	    }).findFirst().isPresent();
	}
	else if (Plots.config.getPlotMode() == PlotMode.PER_WORLD)
	{
	    return getPlotsGlobal().filter(new Predicate<Plot>()
	    {
		@Override
		public boolean test(final Plot t)
		{
		    if (t.isOwned() && t.getOwnerUID().get().equals(p.getUniqueId()) && t.getPlotType() == PlotType.UNKNOWN && (w == null || t.getWorld().getName().equalsIgnoreCase(w.getName())))
		    {
			return true;
		    }
		    return false;
		}
	    }).findFirst().isPresent();
	}
	return false;
    }

    /**
     * Returns null, not an empty Optional, when type is null or the plot mode is neither handled
     * value, so callers must check for null before using the result.
     */
    public static synchronized Optional<Plot> getPlotForPlayer_ONLY(final OfflinePlayer p, final PlotType type, final World w)
    {
	if (type == null)
	{
	    return null;
	}
	if (Plots.config.getPlotMode() == PlotMode.WHOLE_SERVER)
	{
	    // Only the first owned plot of this type is returned, in directory listing order, even if
	    // the player owns several.
	    return getPlotsGlobal(type).filter(t -> t.isOwned() && t.getOwnerUID().get().equals(p.getUniqueId())).findFirst();
	}
	else if (Plots.config.getPlotMode() == PlotMode.PER_WORLD)
	{
	    return getPlotsGlobal(type).filter(t -> t.isOwned() && t.getOwnerUID().get().equals(p.getUniqueId()) && (w == null || t.getWorld().getName().equalsIgnoreCase(w.getName()))).findFirst();
	}
	System.err.println("Plot Mode is invalid, this has to be an error!");
	return null;
    }

    /**
     * Same lookup as getPlotForPlayer_ONLY: the first plot of the type owned by the player,
     * limited to world w in PER_WORLD mode unless w is null, and null for a null type or an
     * unhandled mode.
     */
    public static synchronized Optional<Plot> getPlotForPlayer(final OfflinePlayer p, final PlotType type, final World w)
    {
	if (type == null)
	{
	    return null;
	}
	if (Plots.config.getPlotMode() == PlotMode.WHOLE_SERVER)
	{
	    return getPlotsGlobal(type).filter(t -> t.isOwned() && t.getOwnerUID().get().equals(p.getUniqueId())).findFirst();
	}
	else if (Plots.config.getPlotMode() == PlotMode.PER_WORLD)
	{
	    return getPlotsGlobal(type).filter(t -> t.isOwned() && t.getOwnerUID().get().equals(p.getUniqueId()) && (w == null || t.getWorld().getName().equalsIgnoreCase(w.getName()))).findFirst();
	}
	System.err.println("Plot Mode is invalid, this has to be an error!");
	return null;
    }

    /**
     * Returns an empty stream for non-plot worlds without reading any file; otherwise all plots
     * whose world name equals w's, ignoring case.
     */
    public static synchronized Stream<Plot> getPlotsForWorld(final World w)
    {
	if (!Plots.config.isPlotWorld(w))
	{
	    return StreamUtil.empty();
	}
	return getPlotsGlobal().filter(t -> t.getWorld().getName().equalsIgnoreCase(w.getName()));
    }

    /**
     * Builds a fresh list on every call by loading each data file in PLOT_DIR, so the stream
     * reflects the directory at call time while file contents come from the cache for already
     * loaded names.
     */
    public static synchronized Stream<Plot> getPlotsGlobal()
    {
	try
	{
	    File dir = new File(Plots.PLOT_DIR);
	    // A missing directory gives null here; the exception from names.length is caught below and
	    // produces an empty stream.
	    String[] names = dir.list(PLOT_FILTER);
	    List<Plot> plots = new ArrayList<Plot>();

	    for (int i = 0; i < names.length; i++)
	    {
		// Files that fail to parse or belong to non-plot worlds add nothing, and the remaining
		// plots are still returned.
		getPlotGlobal(names[i].substring(0, names[i].length() - 4)).filter(plot -> Plots.config.isPlotWorld(plot.getWorld())).ifPresent(plot -> plots.add(plot));
	    }

	    return StreamUtil.createFrom(plots);
	}
	catch (Throwable e)
	{
	    return StreamUtil.empty();
	}
    }

    /**
     * Combines the type filter with a case-insensitive world-name match, returning an empty stream
     * for non-plot worlds.
     */
    public static synchronized Stream<Plot> getPlotsForWorld(final PlotType type, final World w)
    {
	if (!Plots.config.isPlotWorld(w))
	{
	    return StreamUtil.empty();
	}
	return getPlotsGlobal(type).filter(new Predicate<Plot>()
	{
	    @Override
	    public boolean test(final Plot t)
	    {
		return t.getWorld().getName().equalsIgnoreCase(w.getName());
	    }
	});
    }

    /**
     * Types are compared by reference, so a plot matches only when it holds the very same PlotType
     * object as the argument.
     */
    public static synchronized Stream<Plot> getPlotsGlobal(final PlotType type)
    {
	return getPlotsGlobal().filter(new Predicate<Plot>()
	{
	    @Override
	    public boolean test(final Plot t)
	    {
		if (t.getPlotType() == type)
		{
		    return true;
		}
		return false;
	    }
	});
    }

    /**
     * Records the current allowed or denied state of every property, then writes the data file.
     * The plot is cached only if that write succeeds. A price file is written only for prices
     * above 0; otherwise an earlier one is removed.
     */
    public static synchronized boolean savePlot(final Plot plot)
    {
	final HashMap<PropertyType, Boolean> types = new HashMap<>();
	for (final PropertyType t : PropertyType.values())
	{
	    final boolean allowed = plot.isAllowed(t, null);
	    types.put(t, allowed);
	}
	// The owner is passed as its UUID string, or null for unowned plots, which the writer stores
	// as the word "null".
	if (savePlot(plot.getMembers(), plot.getOwnerUID().isPresent() ? plot.getOwnerUID().get().toString() : null, plot.getPlotName(), plot.getWorld(), plot.getPlotType(), plot.getStartX(), plot.getEndX(), plot.getStartZ(), plot.getEndZ(), plot.getSignLocation().orElse(null), plot.getHeightController(), types))
	{
	    if (!plots.contains(plot))
	    {
		plots.add(plot);
	    }
	    if (plot.getPlotPrice() > 0)
	    {
		savePlotPrice(plot.getPlotName(), plot.getPlotPrice());
	    }
	    else
	    {
		// Removing the price file when the price is 0 or less keeps a stale price from being read
		// back by getPlotPrice on the next load.
		new File(new StringBuilder(Plots.PLOT_DIR).append(plot.getPlotName()).append("_price.dat").toString()).delete();
	    }
	    return true;
	}
	return false;
    }

    /**
     * Writes the price as the only line of PLOT_DIR plus name plus "_price.dat", creating missing
     * parent directories first. Failures are printed and not reported to the caller.
     */
    private static synchronized void savePlotPrice(final String name, final double price)
    {
	try
	{
	    File plot = new File(new StringBuilder(Plots.PLOT_DIR).append(name).append("_price.dat").toString());
	    if (!plot.exists())
	    {
		if (!plot.getParentFile().exists())
		{
		    plot.getParentFile().mkdirs();
		}
		plot.createNewFile();
	    }
	    BufferedWriter bw = new BufferedWriter(new FileWriter(plot));
	    bw.write(Double.toString(price));
	    bw.newLine();
	    bw.close();
	}
	catch (final Throwable t)
	{
	    t.printStackTrace();
	}
    }

    /**
     * Reads the first line of the price file as a double. A missing file, an empty file or
     * unparsable text all give 0, and the latter two also print a stack trace.
     */
    private static synchronized double getPlotPrice(final String name)
    {
	try
	{
	    File plot = new File(new StringBuilder(Plots.PLOT_DIR).append(name).append("_price.dat").toString());
	    if (!plot.exists())
	    {
		return 0;
	    }
	    BufferedReader br = new BufferedReader(new FileReader(plot));
	    String line = br.readLine();
	    br.close();
	    return Double.parseDouble(line);
	}
	catch (final Throwable t)
	{
	    t.printStackTrace();
	}
	return 0;
    }

    /**
     * Rejects plots of unknown or null type and plots outside plot worlds, so such plots are never
     * written. Only IOException is turned into false; other exceptions reach the caller.
     */
    private static synchronized boolean savePlot(final UUID[] array, final String p, final String name, final World world, final PlotType type, final int Sx, final int Ex, final int Sz, final int Ez, final Location sign, final HeightController controller, final HashMap<PropertyType, Boolean> types)
    {
	if (type == PlotType.UNKNOWN || type == null)
	{
	    return false;
	}
	if (!Plots.config.isPlotWorld(world))
	{
	    return false;
	}
	try
	{
	    File plot = new File(new StringBuilder(Plots.PLOT_DIR).append(name).append(".dat").toString());
	    if (!plot.exists())
	    {
		plot.createNewFile();
	    }
	    FileWriter fw = new FileWriter(plot);
	    BufferedWriter bw = new BufferedWriter(fw);
	    String pn = "null";
	    if (p != null)
	    {
		pn = p;
	    }
	    // The first line has eight space-separated fields, for example "null home world basic 0 10
	    // 0 10" for an unowned plot.
	    bw.write(new StringBuilder(pn).append(" ").append(name).append(" ").append(world.getName()).append(" ").append(type.toString()).append(" ").append(Sx).append(" ").append(Ex).append(" ").append(Sz).append(" ").append(Ez).toString());
	    bw.newLine();
	    String s = "";
	    // Each member id is followed by a space, so the line carries a trailing space that the
	    // reader's tokenizer ignores.
	    for (final UUID uid : array)
	    {
		s += new StringBuilder(uid.toString()).append(" ").toString();
	    }
	    bw.write(s);
	    bw.newLine();
	    final int minY = controller.getMinY();
	    final int maxY = controller.getMaxY();
	    // The trailing " 0" fills the third height field, which getPlotGlobal requires to be
	    // numeric but does not use.
	    bw.write(new StringBuilder(Integer.toString(minY)).append(" ").append(Integer.toString(maxY)).append(" 0").toString());
	    bw.newLine();
	    // Without a sign only a line break is written, keeping the flags on the fifth line where
	    // the reader expects them.
	    if (sign != null)
	    {
		bw.write(new StringBuilder(String.valueOf(sign.getBlockX())).append(" ").append(sign.getBlockY()).append(" ").append(sign.getBlockZ()).toString());
	    }
	    bw.newLine();
	    String str = "";
	    PropertyType[] props = PropertyType.values();
	    for (int i = 0; i < props.length; i++)
	    {
		PropertyType t = props[i];
		// Properties missing from the map use their standard value, so every PropertyType is
		// always written.
		Boolean allowed = types.get(t);
		if (allowed == null)
		{
		    allowed = t.getStandardValue();
		}
		// Pairs are joined with ";" and the last one gets no separator: for two properties A and B
		// this yields "A=true;B=false".
		if (i == props.length - 1)
		{
		    str = new StringBuilder(str).append(t.toString()).append("=").append(Boolean.toString(allowed)).toString();
		}
		else
		{
		    str = new StringBuilder(str).append(t.toString()).append("=").append(Boolean.toString(allowed)).append(";").toString();
		}
	    }
	    bw.write(str);
	    bw.newLine();
	    bw.close();
	    fw.close();
	    return true;
	}
	catch (final IOException e)
	{
	    return false;
	}
    }

    /**
     * Drops the plot from the cache only when its files were deleted; on failure both the cache
     * and the files are left as they were.
     */
    public static synchronized boolean removePlot(final Plot plot)
    {
	if (removePlot(plot.getPlotName()))
	{
	    if (plots.contains(plot))
	    {
		plots.remove(plot);
	    }
	    return true;
	}
	return false;
    }

    /**
     * Deletes the price, data and lock files for the name, each only if present.
     */
    private static synchronized boolean removePlot(final String name)
    {
	File f = new File(new StringBuilder(Plots.PLOT_DIR).append(name).append("_price.dat").toString());
	if (f.exists())
	{
	    f.delete();
	}
	File p = new File(new StringBuilder(Plots.PLOT_DIR).append(name).append(".dat").toString());
	if (p.exists())
	{
	    p.delete();
	}
	File file = new File(new StringBuilder(Plots.PLOT_DIR).append(name).append("_lock.dat").toString());
	if (file.exists())
	{
	    file.delete();
	}
	// Success depends on the price and data files only; a lock file that could not be deleted does
	// not change the result.
	return !f.exists() && !p.exists();
    }

    /**
     * Reads the plot's snapshot from SNAPSHOTS_DIR by plot name. Returns empty when snapshots are
     * disabled, when the file does not exist, or when reading throws, in which case the error is
     * printed.
     */
    public static final Optional<SnapshotData> getSnapshotForPlot(Plot plot)
    {
	if (!Plots.config.arePlotSnapshotsEnabled())
	{
	    return Optional.empty();
	}
	File file = new File(Filer.SNAPSHOTS_DIR, new StringBuilder(plot.getPlotName()).append(".dat").toString());
	if (!file.exists())
	{
	    return Optional.empty();
	}
	try
	{
	    try (DataInputStream in = new DataInputStream(new FileInputStream(file)))
	    {
		return Optional.ofNullable(new SnapshotData(in));
	    }
	}
	catch (Throwable t)
	{
	    t.printStackTrace();
	}
	return Optional.empty();
    }

    /**
     * Writes the snapshot to the plot's snapshot file, creating the directory and file when
     * needed, and replaces any earlier content. Returns false when snapshots are disabled or any
     * step throws.
     */
    public static final boolean saveSnapshotForPlot(Plot plot, SnapshotData data)
    {
	if (!Plots.config.arePlotSnapshotsEnabled())
	{
	    return false;
	}
	File file = new File(Filer.SNAPSHOTS_DIR, new StringBuilder(plot.getPlotName()).append(".dat").toString());
	if (!file.exists())
	{
	    if (!file.getParentFile().exists())
	    {
		file.getParentFile().mkdirs();
	    }
	    try
	    {
		file.createNewFile();
	    }
	    catch (IOException e)
	    {
		e.printStackTrace();
		return false;
	    }
	}
	try
	{
	    try (FileOutputStream fos = new FileOutputStream(file))
	    {
		try (DataOutputStream out = new DataOutputStream(fos))
		{
		    data.writeTo(out);
		    // Flushing first moves buffered bytes into the file, so the following sync can push
		    // them to the storage device; a failed sync is ignored and the write still counts as
		    // successful.
		    out.flush();
		    try
		    {
			fos.getFD().sync();
		    }
		    catch (Throwable t1)
		    {
		    }
		}
	    }
	    return true;
	}
	catch (Throwable t)
	{
	    t.printStackTrace();
	}
	return false;
    }

    /**
     * Only checks that the file exists, not that it holds readable data, and reports false
     * whenever snapshots are disabled.
     */
    public static final boolean hasSnapshotForPlot(Plot plot)
    {
	if (!Plots.config.arePlotSnapshotsEnabled())
	{
	    return false;
	}
	File file = new File(Filer.SNAPSHOTS_DIR, new StringBuilder(plot.getPlotName()).append(".dat").toString());
	return file.exists();
    }

    /**
     * Moves the snapshot from the old plot name to the current plot name within the same
     * directory. File.renameTo reports false, for example when no snapshot exists under the old
     * name, and snapshots being disabled also gives false.
     */
    public static final boolean renameSnapshotForPlot(String old, Plot current)
    {
	if (!Plots.config.arePlotSnapshotsEnabled())
	{
	    return false;
	}
	File file = new File(Filer.SNAPSHOTS_DIR, new StringBuilder(old).append(".dat").toString());
	return file.renameTo(new File(file.getParentFile(), new StringBuilder(current.getPlotName()).append(".dat").toString()));
    }

    /**
     * True for strings made only of spaces and tabs, and also for the empty string, since the loop
     * then finds nothing to reject.
     */
    private static boolean containsOnlySpaces(final String str)
    {
	for (final char c : str.toCharArray())
	{
	    if (c != ' ' && c != '\t')
	    {
		return false;
	    }
	}
	return true;
    }

    public static synchronized boolean isConfigPresent()
    {
	final File file = new File(CONFIG_FILE);
	return file.exists();
    }

    /**
     * Makes sure every top-level section exists with the expected kind of value. A key that is
     * missing or holds the wrong kind of value is removed and recreated with its default value and
     * an "_" description. Sections that already exist are left untouched, even if their inner keys
     * are missing or invalid.
     */
    protected static synchronized void updateConfig()
    {
	final File file = new File(CONFIG_FILE);
	if (!file.exists())
	{
	    // If the file can't be created, nothing is checked or written.
	    if (!createConfig())
	    {
		return;
	    }
	}

	final FileConfiguration config = YamlConfiguration.loadConfiguration(file);
	boolean changed = false;
	// The prefix is a plain string, not a section, so a non-string value is removed before the
	// default string replaces it.
	if (!config.contains("prefix") || !config.isString("prefix"))
	{
	    if (config.contains("prefix") && !config.isString("prefix"))
	    {
		config.set("prefix", null);
	    }
	    changed = true;
	    config.set("prefix", "&f&l[&b&lPlots&f&l]");
	}
	if (!config.contains("worlds") || !config.isConfigurationSection("worlds"))
	{
	    if (config.contains("worlds"))
	    {
		config.set("worlds", null);
	    }
	    final ConfigurationSection section = config.createSection("worlds");
	    changed = true;
	    List<String> list = new ArrayList<>();
	    list.add("world");
	    section.set("list", list);
	    section.set("_", "This setting controls what worlds are handled as plot worlds.");
	}
	if (!config.contains("language") || !config.isConfigurationSection("language"))
	{
	    if (config.contains("language"))
	    {
		config.set("language", null);
	    }
	    final ConfigurationSection section = config.createSection("language");
	    changed = true;
	    section.set("value", "english");
	    section.set("_", "This setting controls what language is used for the feedback messages.");
	}
	if (!config.contains("plotmode") || !config.isConfigurationSection("plotmode"))
	{
	    if (config.contains("plotmode"))
	    {
		config.set("plotmode", null);
	    }
	    final ConfigurationSection section = config.createSection("plotmode");
	    changed = true;
	    section.set("value", PlotMode.WHOLE_SERVER.toString());
	    section.set("_", "This setting controls whether plot limits should apply for the whole server or only for single plot worlds. (Valid values: WHOLE_SERVER or PER_WORLD)");
	}
	if (!config.contains("fly-in-plot-worlds") || !config.isConfigurationSection("fly-in-plot-worlds"))
	{
	    if (config.contains("fly-in-plot-worlds"))
	    {
		config.set("fly-in-plot-worlds", null);
	    }
	    final ConfigurationSection section = config.createSection("fly-in-plot-worlds");
	    changed = true;
	    section.set("enabled", false);
	    section.set("_", "This setting controls whether players can fly in all plot worlds without any limit.");
	}
	if (!config.contains("redstone-in-plot-worlds") || !config.isConfigurationSection("redstone-in-plot-worlds"))
	{
	    if (config.contains("redstone-in-plot-worlds"))
	    {
		config.set("redstone-in-plot-worlds", null);
	    }
	    final ConfigurationSection section = config.createSection("redstone-in-plot-worlds");
	    changed = true;
	    section.set("enabled", true);
	    section.set("_", "This setting controls whether redstone actions (like activating redstone lamp) can happen or not.");
	}
	if (!config.contains("weather-in-plot-worlds") || !config.isConfigurationSection("weather-in-plot-worlds"))
	{
	    if (config.contains("weather-in-plot-worlds"))
	    {
		config.set("weather-in-plot-worlds", null);
	    }
	    final ConfigurationSection section = config.createSection("weather-in-plot-worlds");
	    changed = true;
	    section.set("disabled", false);
	    section.set("_", "This setting controls whether weather is disabled in all plot worlds.");
	}
	if (!config.contains("snow-block-chance") || !config.isConfigurationSection("snow-block-chance"))
	{
	    if (config.contains("snow-block-chance"))
	    {
		config.set("snow-block-chance", null);
	    }
	    final ConfigurationSection section = config.createSection("snow-block-chance");
	    changed = true;
	    section.set("value", 15);
	    section.set("_", "This setting controls the chance of snow blocks instead of snow layers. (the chance will decrease with higher values)");
	}
	if (!config.contains("ice-block-chance") || !config.isConfigurationSection("ice-block-chance"))
	{
	    if (config.contains("ice-block-chance"))
	    {
		config.set("ice-block-chance", null);
	    }
	    final ConfigurationSection section = config.createSection("ice-block-chance");
	    changed = true;
	    section.set("value", 10);
	    section.set("_", "This setting controls the chance of packed ice instead of normal ice. (the chance will decrease with higher values)");
	}
	if (!config.contains("blue-ice") || !config.isConfigurationSection("blue-ice"))
	{
	    if (config.contains("blue-ice"))
	    {
		config.set("blue-ice", null);
	    }
	    final ConfigurationSection section = config.createSection("blue-ice");
	    changed = true;
	    section.set("enabled", false);
	    section.set("_", "This setting controls whether blue ice can appear with a 50% chance if packed ice may spawn.");
	}
	if (!config.contains("set-owner") || !config.isConfigurationSection("set-owner"))
	{
	    if (config.contains("set-owner"))
	    {
		config.set("set-owner", null);
	    }
	    final ConfigurationSection section = config.createSection("set-owner");
	    changed = true;
	    section.set("enabled", false);
	    section.set("_", "This setting controls whether you can force any player to own any plot you want. (the target plot can only be set to the player if he isn't owning a plot of same type already and the target plot isn't already owned by other player!)");
	}
	if (!config.contains("pvp-in-plot-worlds") || !config.isConfigurationSection("pvp-in-plot-worlds"))
	{
	    if (config.contains("pvp-in-plot-worlds"))
	    {
		config.set("pvp-in-plot-worlds", null);
	    }
	    final ConfigurationSection section = config.createSection("pvp-in-plot-worlds");
	    changed = true;
	    section.set("enabled", false);
	    section.set("_", "This setting controls whether players can fight each other in plot worlds if the server has PvP enabled.");
	}
	if (!config.contains("normal-sign-type") || !config.isConfigurationSection("normal-sign-type"))
	{
	    if (config.contains("normal-sign-type"))
	    {
		config.set("normal-sign-type", null);
	    }
	    final ConfigurationSection section = config.createSection("normal-sign-type");
	    changed = true;
	    section.set("value", SignType.OAK.toString());
	    section.set("_", "This setting controls what sign type is normally used to be placed when no sign is present but the plot has a sign location for it to be placed at. (Valid values: OAK, BIRCH, SPRUCE, ACACIA, DARK_OAK, MANGROVE, WARPED and CRIMSON)");
	}
	if (!config.contains("explosion-mode") || !config.isConfigurationSection("explosion-mode"))
	{
	    if (config.contains("explosion-mode"))
	    {
		config.set("explosion-mode", null);
	    }
	    final ConfigurationSection section = config.createSection("explosion-mode");
	    changed = true;
	    section.set("value", ExplosionMode.SOFT_CANCEL.toString());
	    section.set("_", "This setting controls whether explosions are cancelled and how if they will be cancelled. (Valid values: NO_CANCEL, SOFT_CANCEL or HARD_CANCEL)");
	    section.set("__", "We recommend never to use the value NO_CANCEL as it may destroy your plot world!");
	}
	if (!config.contains("sign-color") || !config.isConfigurationSection("sign-color"))
	{
	    if (config.contains("sign-color"))
	    {
		config.set("sign-color", null);
	    }
	    final ConfigurationSection section = config.createSection("sign-color");
	    changed = true;
	    section.set("value", "&f");
	    section.set("_", "This setting controls the color of the plot signs but it won't affect the first line of these signs. (you could even use formatting codes and color codes aswell)");
	}
	if (!config.contains("plot-pricing") || !config.isConfigurationSection("plot-pricing"))
	{
	    if (config.contains("plot-pricing"))
	    {
		config.set("plot-pricing", null);
	    }
	    final ConfigurationSection section = config.createSection("plot-pricing");
	    changed = true;
	    section.set("enabled", false);
	    section.set("priceless_block", false);
	    section.set("_", "This setting controls whether plots have a price that have to be paid before the plot is claimed.");
	    section.set("__", "The other setting controls whether plots without price set cannot be claimed.");
	}
	if (!config.contains("plots-api") || !config.isConfigurationSection("plots-api"))
	{
	    if (config.contains("plots-api"))
	    {
		config.set("plots-api", null);
	    }
	    final ConfigurationSection section = config.createSection("plots-api");
	    changed = true;
	    section.set("blocked", false);
	    if (!section.contains("_"))
	    {
		section.set("_", "This setting controls whether other plugins can use the API of Plots.");
	    }
	}
	if (!config.contains("height-controller") || !config.isConfigurationSection("height-controller"))
	{
	    if (config.contains("height-controller"))
	    {
		config.set("height-controller", null);
	    }
	    final ConfigurationSection section = config.createSection("height-controller");
	    changed = true;
	    section.set("enabled", true);
	    if (!section.contains("_"))
	    {
		section.set("_", "This setting controls whether you can change the minimum and the maximum build heights for plots.");
	    }
	}
	if (!config.contains("command-disabling") || !config.isConfigurationSection("command-disabling"))
	{
	    if (config.contains("command-disabling"))
	    {
		config.set("command-disabling", null);
	    }
	    final ConfigurationSection section = config.createSection("command-disabling");
	    changed = true;
	    section.set("disabled", false);
	    if (!section.contains("_"))
	    {
		section.set("_", "This setting controls whether players can use the commands of Plots. You can disable them here if you're using plugins that use the Plots API.");
	    }
	}
	if (!config.contains("overcut-check-disabling") || !config.isConfigurationSection("overcut-check-disabling"))
	{
	    if (config.contains("overcut-check-disabling"))
	    {
		config.set("overcut-check-disabling", null);
	    }
	    final ConfigurationSection section = config.createSection("overcut-check-disabling");
	    changed = true;
	    section.set("disabled", false);
	    if (!section.contains("_"))
	    {
		section.set("_", "This setting controls whether Plots should perform an overcut check when creating new plots. If you disable this setting, you may speed up the creation but you may be able to overcut over existing plots.");
	    }
	}
	if (!config.contains("plot-snapshots") || !config.isConfigurationSection("plot-snapshots"))
	{
	    if (config.contains("plot-snapshots"))
	    {
		config.set("plot-snapshots", null);
	    }
	    final ConfigurationSection section = config.createSection("plot-snapshots");
	    changed = true;
	    section.set("enabled", false);
	    if (!section.contains("_"))
	    {
		section.set("_", "This setting controls whether you are able to create snapshots of the state of a plot. You can use that snapshot to reset its state back to the state of the snapshot. This feature will only affect blocks!");
	    }
	}
	if (!config.contains("public-type") || !config.isConfigurationSection("public-type"))
	{
	    if (config.contains("public-type"))
	    {
		config.set("public-type", null);
	    }
	    final ConfigurationSection section = config.createSection("public-type");
	    changed = true;
	    section.set("type", "public");
	    if (!section.contains("_"))
	    {
		section.set("_", "This setting controls which plot type should be handled as public plot type.");
	    }
	}
	if (!config.contains("sandbox-type") || !config.isConfigurationSection("sandbox-type"))
	{
	    if (config.contains("sandbox-type"))
	    {
		config.set("sandbox-type", null);
	    }
	    final ConfigurationSection section = config.createSection("sandbox-type");
	    changed = true;
	    section.set("type", "none");
	    if (!section.contains("_"))
	    {
		section.set("_", "This setting controls which plot type should be handled as sandbox plot type.");
	    }
	}
	if (!config.contains("plot-types") || !config.isConfigurationSection("plot-types"))
	{
	    if (config.contains("plot-types"))
	    {
		config.set("plot-types", null);
	    }
	    final ConfigurationSection section = config.createSection("plot-types");
	    changed = true;
	    final List<String> list = new ArrayList<>();
	    list.add("basic &a 1");
	    list.add("vip &6 1");
	    list.add("strand &e 1");
	    list.add("public &b 0");
	    section.set("list", list);
	    if (!section.contains("_"))
	    {
		section.set("_", "This list contains all plot types that should be loaded.");
	    }
	}
	// The file is only rewritten when a section was added, so a complete config is never saved
	// again. If saving fails, the message is shown and the additions exist only in memory, to be
	// lost when readConfig reloads the file.
	if (changed)
	{
	    Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.YELLOW + "Config has changed, saving...");
	    try
	    {
		config.save(file);
		Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.GREEN + "Updated config was successfully saved!");
	    }
	    catch (final IOException e)
	    {
		Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "Couldn't save the updated config:");
		e.printStackTrace();
	    }
	}
    }

    /**
     * createNewFile returns false when the file already exists and throws, giving false here, when
     * the parent directory does not exist.
     */
    public static synchronized boolean createConfig()
    {
	final File file = new File(CONFIG_FILE);
	try
	{
	    return file.createNewFile();
	}
	catch (final IOException e)
	{
	    e.printStackTrace();
	    return false;
	}
    }

    /**
     * Creates the file if missing, lets updateConfig add absent sections, then loads the file
     * again so those additions are read. Every setting falls back to a default; a missing section
     * also logs a console message, while a value of the wrong type falls back silently. The
     * returned Config keeps the values read here and does not reread the file later.
     */
    public static synchronized Optional<Config> readConfig()
    {
	if (!isConfigPresent())
	{
	    Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.YELLOW + "No config found, creating...");
	    if (!createConfig())
	    {
		Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "Couldn't create config!");
		return Optional.empty();
	    }
	}
	updateConfig();
	final File file = new File(CONFIG_FILE);
	final FileConfiguration config = YamlConfiguration.loadConfiguration(file);

	final String[] worlds;
	{
	    final ConfigurationSection section = config.getConfigurationSection("worlds");
	    if (section == null)
	    {
		Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "Config section 'worlds' couldn't be found!");
		worlds = new String[]{
			"world"
		};
	    }
	    else
	    {
		List<String> list = section.getStringList("list");
		if (list == null)
		{
		    list = new ArrayList<>();
		}
		// An empty or missing world list is replaced with the single world name "world", so the
		// Config always names at least one plot world.
		if (list.isEmpty())
		{
		    list.add("world");
		}
		worlds = list.toArray(new String[0]);
	    }
	}
	final PlotMode mode;
	{
	    final ConfigurationSection section = config.getConfigurationSection("plotmode");
	    if (section == null)
	    {
		Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "Config section 'plotmode' couldn't be found!");
		mode = PlotMode.WHOLE_SERVER;
	    }
	    else
	    {
		String str = section.getString("value");
		if (str == null)
		{
		    str = PlotMode.WHOLE_SERVER.toString();
		}
		PlotMode pm;
		try
		{
		    // valueOf is case-sensitive, so "per_world" is rejected and replaced by WHOLE_SERVER
		    // after a console message.
		    pm = PlotMode.valueOf(str);
		}
		catch (Throwable t)
		{
		    Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "'" + str + "' is no valid plotmode value!");
		    pm = PlotMode.WHOLE_SERVER;
		}
		mode = pm;
	    }
	}
	final boolean fly;
	{
	    final ConfigurationSection section = config.getConfigurationSection("fly-in-plot-worlds");
	    if (section == null)
	    {
		Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "Config section 'fly-in-plot-worlds' couldn't be found!");
		fly = false;
	    }
	    else if (section.contains("enabled") && section.isBoolean("enabled"))
	    {
		fly = section.getBoolean("enabled");
	    }
	    else
	    {
		fly = false;
	    }
	}
	// Unlike updateConfig, which writes true as the default, a section without a boolean "enabled"
	// value is read here as false, and isRedstoneDisabled then reports true.
	final boolean redstone;
	{
	    final ConfigurationSection section = config.getConfigurationSection("redstone-in-plot-worlds");
	    if (section == null)
	    {
		Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "Config section 'redstone-in-plot-worlds' couldn't be found!");
		redstone = false;
	    }
	    else if (section.contains("enabled") && section.isBoolean("enabled"))
	    {
		redstone = section.getBoolean("enabled");
	    }
	    else
	    {
		redstone = false;
	    }
	}
	// The "disabled" key is stored as is, so true means weather is turned off, not allowed.
	final boolean weather;
	{
	    final ConfigurationSection section = config.getConfigurationSection("weather-in-plot-worlds");
	    if (section == null)
	    {
		Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "Config section 'weather-in-plot-worlds' couldn't be found!");
		weather = false;
	    }
	    else if (section.contains("disabled") && section.isBoolean("disabled"))
	    {
		weather = section.getBoolean("disabled");
	    }
	    else
	    {
		weather = false;
	    }
	}
	final String lang;
	{
	    final ConfigurationSection section = config.getConfigurationSection("language");
	    if (section == null)
	    {
		Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "Config section 'language' couldn't be found!");
		lang = "english";
	    }
	    else if (section.contains("value") && section.isString("value"))
	    {
		lang = section.getString("value");
	    }
	    else
	    {
		lang = "english";
	    }
	}
	// Only whole numbers are accepted; a value such as 15.5 fails isInt and gives the default of
	// 15.
	final int snow;
	{
	    final ConfigurationSection section = config.getConfigurationSection("snow-block-chance");
	    if (section == null)
	    {
		Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "Config section 'snow-block-chance' couldn't be found!");
		snow = 15;
	    }
	    else if (section.contains("value") && section.isInt("value"))
	    {
		snow = section.getInt("value");
	    }
	    else
	    {
		snow = 15;
	    }
	}
	final int ice;
	{
	    final ConfigurationSection section = config.getConfigurationSection("ice-block-chance");
	    if (section == null)
	    {
		Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "Config section 'ice-block-chance' couldn't be found!");
		ice = 10;
	    }
	    else if (section.contains("value") && section.isInt("value"))
	    {
		ice = section.getInt("value");
	    }
	    else
	    {
		ice = 10;
	    }
	}
	final boolean blueice;
	{
	    final ConfigurationSection section = config.getConfigurationSection("blue-ice");
	    if (section == null)
	    {
		Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "Config section 'blue-ice' couldn't be found!");
		blueice = false;
	    }
	    else if (section.contains("enabled") && section.isBoolean("enabled"))
	    {
		blueice = section.getBoolean("enabled");
	    }
	    else
	    {
		blueice = false;
	    }
	}
	final boolean ownerset;
	{
	    final ConfigurationSection section = config.getConfigurationSection("set-owner");
	    if (section == null)
	    {
		Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "Config section 'set-owner' couldn't be found!");
		ownerset = false;
	    }
	    else if (section.contains("enabled") && section.isBoolean("enabled"))
	    {
		ownerset = section.getBoolean("enabled");
	    }
	    else
	    {
		ownerset = false;
	    }
	}
	final boolean pvp;
	{
	    final ConfigurationSection section = config.getConfigurationSection("pvp-in-plot-worlds");
	    if (section == null)
	    {
		Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "Config section 'pvp-in-plot-worlds' couldn't be found!");
		pvp = false;
	    }
	    else if (section.contains("enabled") && section.isBoolean("enabled"))
	    {
		pvp = section.getBoolean("enabled");
	    }
	    else
	    {
		pvp = false;
	    }
	}
	final SignType sign;
	{
	    final ConfigurationSection section = config.getConfigurationSection("normal-sign-type");
	    if (section == null)
	    {
		Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "Config section 'normal-sign-type' couldn't be found!");
		sign = SignType.OAK;
	    }
	    else if (section.contains("value") && section.isString("value"))
	    {
		String str = section.getString("value");
		SignType st;
		try
		{
		    st = SignType.valueOf(str);
		}
		catch (Throwable t)
		{
		    Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "'" + str + "' couldn't be converted to a valid sign type!");
		    st = SignType.OAK;
		}
		sign = st;
	    }
	    else
	    {
		sign = SignType.OAK;
	    }
	}
	final ExplosionMode emode;
	{
	    final ConfigurationSection section = config.getConfigurationSection("explosion-mode");
	    if (section == null)
	    {
		Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "Config section 'explosion-mode' couldn't be found!");
		emode = ExplosionMode.SOFT_CANCEL;
	    }
	    else if (section.contains("value") && section.isString("value"))
	    {
		String str = section.getString("value");
		ExplosionMode st;
		try
		{
		    st = ExplosionMode.valueOf(str);
		}
		catch (Throwable t)
		{
		    Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "'" + str + "' couldn't be converted to a valid explosion mode!");
		    st = ExplosionMode.SOFT_CANCEL;
		}
		emode = st;
	    }
	    else
	    {
		emode = ExplosionMode.SOFT_CANCEL;
	    }
	}
	final String col;
	{
	    final ConfigurationSection section = config.getConfigurationSection("sign-color");
	    if (section == null)
	    {
		Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "Config section 'sign-color' couldn't be found!");
		col = "&f";
	    }
	    else if (section.contains("value") && section.isString("value"))
	    {
		String col1 = section.getString("value");
		// A value must consist purely of color or formatting codes: if any characters remain after
		// ColorHelper.removeEveryColor strips them, the value is replaced by "&f".
		String colo = ColorHelper.removeEveryColor(col1);
		if (colo.length() != 0)
		{
		    col1 = "&f";
		}
		col = col1;
	    }
	    else
	    {
		col = "&f";
	    }
	}
	final boolean pricing, pricelessBlock;
	{
	    final ConfigurationSection section = config.getConfigurationSection("plot-pricing");
	    if (section == null)
	    {
		Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "Config section 'plot-pricing' couldn't be found!");
		pricing = false;
		pricelessBlock = false;
	    }
	    else
	    {
		if (section.contains("enabled") && section.isBoolean("enabled"))
		{
		    pricing = section.getBoolean("enabled");
		}
		else
		{
		    pricing = false;
		}
		if (section.contains("priceless_block") && section.isBoolean("priceless_block"))
		{
		    pricelessBlock = section.getBoolean("priceless_block");
		}
		else
		{
		    pricelessBlock = false;
		}
	    }
	}
	final boolean apiBlock;
	{
	    final ConfigurationSection section = config.getConfigurationSection("plots-api");
	    if (section == null)
	    {
		Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "Config section 'plots-api' couldn't be found!");
		apiBlock = false;
	    }
	    else if (section.contains("blocked") && section.isBoolean("blocked"))
	    {
		apiBlock = section.getBoolean("blocked");
	    }
	    else
	    {
		apiBlock = false;
	    }
	}
	{
	    // Each list entry reads as "name colorcode count", for example "vip &6 1". This block runs
	    // before the public and sandbox type lookups further down, which resolve names through
	    // PlotType.getPlotTypeByName.
	    final ConfigurationSection section = config.getConfigurationSection("plot-types");
	    if (section == null)
	    {
		Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "Config section 'plot-types' couldn't be found!");
	    }
	    else if (section.contains("list") && section.isList("list"))
	    {
		final List<String> list = section.getStringList("list");
		for (final String str : list)
		{
		    try
		    {
			final StringTokenizer toke = new StringTokenizer(str, " ");
			// An entry without a name or color token throws on nextToken and is skipped silently
			// by the outer catch.
			final String name = toke.nextToken();
			final ChatColor color = ColorHelper.getColorFromCode(toke.nextToken(), 114);
			// The count defaults to 1 when the third token is missing or not an integer.
			int count = 1;
			if (toke.hasMoreTokens())
			{
			    try
			    {
				count = Integer.parseInt(toke.nextToken());
			    }
			    catch (final Exception e)
			    {
			    }
			}
			try
			{
			    // The created PlotType is not stored here; errors from its constructor are printed
			    // and only that entry is lost.
			    new PlotType(name, color, count);
			}
			catch (final Throwable t)
			{
			    t.printStackTrace();
			}
		    }
		    catch (final Throwable e)
		    {
		    }
		}
	    }
	}
	final boolean heightsEnabled;
	{
	    final ConfigurationSection section = config.getConfigurationSection("height-controller");
	    if (section == null)
	    {
		Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "Config section 'height-controller' couldn't be found!");
		heightsEnabled = false;
	    }
	    else if (section.contains("enabled") && section.isBoolean("enabled"))
	    {
		heightsEnabled = section.getBoolean("enabled");
	    }
	    else
	    {
		heightsEnabled = false;
	    }
	}
	final boolean disabled;
	{
	    final ConfigurationSection section = config.getConfigurationSection("command-disabling");
	    if (section == null)
	    {
		Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "Config section 'command-disabling' couldn't be found!");
		disabled = false;
	    }
	    else if (section.contains("disabled") && section.isBoolean("disabled"))
	    {
		disabled = section.getBoolean("disabled");
	    }
	    else
	    {
		disabled = false;
	    }
	}
	final Optional<String> prefix;
	if (config.contains("prefix") && config.isString("prefix"))
	{
	    String str = config.getString("prefix");
	    // An empty or whitespace-only prefix counts as no prefix at all, giving an empty Optional.
	    if (str.length() == 0 || str.isBlank() || str.isEmpty())
	    {
		str = null;
	    }
	    if (str != null)
	    {
		// The color codes are converted, then ChatColor.RESET and a space are appended, so message
		// text after the prefix starts without the prefix's formatting.
		str = new StringBuilder(ColorHelper.convert(str)).append(ChatColor.RESET).append(" ").toString();
	    }
	    prefix = Optional.ofNullable(str);
	}
	else
	{
	    prefix = Optional.empty();
	}
	final boolean overcut;
	{
	    final ConfigurationSection section = config.getConfigurationSection("overcut-check-disabling");
	    if (section == null)
	    {
		Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "Config section 'overcut-check-disabling' couldn't be found!");
		overcut = false;
	    }
	    else if (section.contains("disabled") && section.isBoolean("disabled"))
	    {
		overcut = section.getBoolean("disabled");
	    }
	    else
	    {
		overcut = false;
	    }
	}
	final boolean snapshot;
	{
	    final ConfigurationSection section = config.getConfigurationSection("plot-snapshots");
	    if (section == null)
	    {
		Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "Config section 'plot-snapshots' couldn't be found!");
		snapshot = false;
	    }
	    else if (section.contains("enabled") && section.isBoolean("enabled"))
	    {
		snapshot = section.getBoolean("enabled");
	    }
	    else
	    {
		snapshot = false;
	    }
	}
	final Optional<PlotType> Public;
	{
	    final ConfigurationSection section = config.getConfigurationSection("public-type");
	    if (section == null)
	    {
		Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "Config section 'public-type' couldn't be found!");
		Public = Optional.empty();
	    }
	    else if (section.contains("type") && section.isString("type"))
	    {
		final String s = section.getString("type");
		// "none", in any case, means no type is configured; any other name that is not registered
		// also results in an empty Optional.
		if (s.equalsIgnoreCase("none"))
		{
		    Public = Optional.empty();
		}
		else
		{
		    Public = PlotType.getPlotTypeByName(s);
		}
	    }
	    else
	    {
		Public = Optional.empty();
	    }
	}
	final Optional<PlotType> sandbox;
	{
	    final ConfigurationSection section = config.getConfigurationSection("sandbox-type");
	    if (section == null)
	    {
		Bukkit.getConsoleSender().sendMessage(Plots.getPrefix() + ChatColor.RED + "Config section 'sandbox-type' couldn't be found!");
		sandbox = Optional.empty();
	    }
	    else if (section.contains("type") && section.isString("type"))
	    {
		final String s = section.getString("type");
		if (s.equalsIgnoreCase("none"))
		{
		    sandbox = Optional.empty();
		}
		else
		{
		    sandbox = PlotType.getPlotTypeByName(s);
		}
	    }
	    else
	    {
		sandbox = Optional.empty();
	    }
	}

	// The returned Config captures the values read above and never changes them; a changed file
	// takes effect only after another readConfig.
	return Optional.ofNullable(new Config()
	{

	    @Override
	    public String[] getNamesOfPlotWorlds()
	    {
		return worlds;
	    }

	    @Override
	    public boolean isPlotWorld(final World world)
	    {
		// A null world, as returned for unloaded worlds, is never a plot world; other worlds match
		// by case-insensitive name against the configured list.
		if (world == null)
		{
		    return false;
		}
		for (final String str : worlds)
		{
		    if (world.getName().equalsIgnoreCase(str))
		    {
			return true;
		    }
		}
		return false;
	    }

	    @Override
	    public PlotMode getPlotMode()
	    {
		return mode;
	    }

	    @Override
	    public boolean isFlyEnabledInPlotWorlds()
	    {
		return fly;
	    }

	    @Override
	    public boolean isRedstoneDisabled()
	    {
		// The stored value says whether redstone is enabled, so it is negated to answer whether it
		// is disabled.
		return !redstone;
	    }

	    @Override
	    public boolean isWeatherDisabled()
	    {
		return weather;
	    }

	    @Override
	    public String getLanguage()
	    {
		return lang;
	    }

	    @Override
	    public int getSnowBlockChance()
	    {
		return snow;
	    }

	    @Override
	    public int getPackedIceChance()
	    {
		return ice;
	    }

	    @Override
	    public boolean isBlueIceEnabled()
	    {
		return blueice;
	    }

	    @Override
	    public boolean canOwnerBeSet()
	    {
		return ownerset;
	    }

	    @Override
	    public SignType getDefaultSign()
	    {
		return sign;
	    }

	    @Override
	    public ExplosionMode getExplosionMode()
	    {
		return emode;
	    }

	    @Override
	    public String getSignColor()
	    {
		return col;
	    }

	    @Override
	    public boolean isPricingEnabled()
	    {
		return pricing;
	    }

	    @Override
	    public boolean arePlotsWithoutPriceBlocked()
	    {
		return pricelessBlock;
	    }

	    @Override
	    public boolean isApiAccessBlocked()
	    {
		return apiBlock;
	    }

	    @Override
	    public boolean isPvPEnabled()
	    {
		return pvp;
	    }

	    @Override
	    public boolean isHeigthControllingEnabled()
	    {
		return heightsEnabled;
	    }

	    @Override
	    public Optional<PlotType> getPublicType()
	    {
		return Public;
	    }

	    @Override
	    public Optional<PlotType> getSandboxType()
	    {
		return sandbox;
	    }

	    @Override
	    public boolean areCommandsDisabled()
	    {
		return disabled;
	    }

	    @Override
	    public boolean isOvercutCheckOnCreationDisabled()
	    {
		return overcut;
	    }

	    @Override
	    public Optional<String> getPrefix()
	    {
		return prefix;
	    }

	    @Override
	    public boolean arePlotSnapshotsEnabled()
	    {
		return snapshot;
	    }
	});
    }

    /**
     * Finds the first plot of the given type owned by the player in any plot world, ignoring the
     * plot mode. Unlike most methods here it is not synchronized, although the getPlotsGlobal call
     * it makes is.
     */
    public static Optional<Plot> getPlotForPlayerGlobal(OfflinePlayer player, PlotType type)
    {
	return getPlotsGlobal().filter(new Predicate<Plot>()
	{

	    @Override
	    public boolean test(Plot t)
	    {
		if (t.isOwned() && t.getOwnerUID().get().equals(player.getUniqueId()) && t.getPlotType() == type)
		{
		    return true;
		}
		return false;
	    }
	}).findFirst();
    }
}
