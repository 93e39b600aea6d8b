/*
 * Keeps the plugin's persistent state on disk and in memory: plot and area records as small
 * space-separated text files, plot prices in companion files, block snapshots as binary files, and
 * the YAML settings file. Lookups go through getPlotGlobal and getAreaGlobal, which answer from
 * the in-memory sets first and otherwise parse the file and add the result to the set. The listing
 * methods walk the directory and send every name through those lookups, and the player, world and
 * location queries filter those listings. Saves rewrite the whole record file and register the
 * object in its set. readConfig first repairs the settings file through updateConfig, then reads
 * each section with a fallback value and returns a Config built from final locals, which the
 * storage methods consult through Plots.config.
 */
package de.ixririx.plots;

import com.google.common.collect.Sets;

import de.ixririx.plots.Plot.PropertyType;
import de.ixririx.plots.Plot.SnapshotData;
import de.ixririx.util.StreamUtil;
import de.ixririx.util.set.NonNullSet;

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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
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

/**
 * All members are static. Most public operations are static synchronized, so they run one at a
 * time under the Filer class lock, and they can call one another freely because that lock is
 * reentrant.
 */
public final class Filer
{
    /**
     * Relative path plugins/Plots/lang/ built with the platform separator and ending in a
     * separator, so a file name can be appended directly.
     */
    public static final String LANG_PATH = new StringBuilder("plugins").append(File.separator).append("Plots").append(File.separator).append("lang").append(File.separator).toString();

    /**
     * Accepts record files ending in .dat but not the price or lock companions: spawn.dat passes,
     * while spawn_price.dat and spawn_lock.dat are rejected. Both the plot directory and the area
     * directory are listed with it.
     */
    private static final FilenameFilter PLOT_FILTER = (dir, name) -> name.endsWith(".dat") && !name.endsWith("_price.dat") && !name.endsWith("_lock.dat");

    /**
     * Cache of plots already parsed or saved. getPlotGlobal consults it before touching the disk,
     * so a plot changed in memory is what lookups see until saveAndClear writes it and empties the
     * set.
     */
    private static Set<Plot> plots = Collections.synchronizedSet(new NonNullSet<>());

    /**
     * Cache of areas, filled by getAreaGlobal and saveArea in the same way as the plot cache.
     */
    @Deprecated
    private static Set<Area> areas = Collections.synchronizedSet(new NonNullSet<>());

    /**
     * Parent directory for snapshot files, one per plot named after the plot plus .dat. It has no
     * trailing separator because it is passed as the parent argument of File(String, String).
     */
    private static final String SNAPSHOTS_DIR = new StringBuilder("plugins").append(File.separator).append("Plots").append(File.separator).append("snapshots").toString();

    /**
     * Settings file path, resolved against the working directory of the server process.
     */
    private static final String CONFIG_FILE = new StringBuilder(".").append(File.separator).append("plugins").append(File.separator).append("Plots").append(File.separator).append("config.yml").toString();

    private static final String OLD_CONFIG_FILE = new StringBuilder(".").append(File.separator).append("plugins").append(File.separator).append("Plots").append(File.separator).append("config.txt").toString();

    /**
     * Writes every cached plot and area back, then clears both caches, so the next lookup parses
     * fresh from disk. Save results are ignored here: a plot that savePlot refuses, such as one of
     * type UNKNOWN, is dropped from the cache without being written.
     */
    public static synchronized void saveAndClear()
    {
        plots.forEach(Filer::savePlot);
        plots.clear();
        areas.forEach(Filer::saveArea);
        areas.clear();
    }

    /**
     * Deletes the area file whose name matches exactly and drops the first cached area whose name
     * matches ignoring case.
     */
    @Deprecated
    public static synchronized boolean removeArea(String name)
    {
        File areaFile = new File(new StringBuilder(Plots.AREA_DIR).append(name).append(".dat").toString());
        if(areaFile.exists()) { areaFile.delete(); }
        // Iterating a copy lets the loop remove from areas without changing the set it is walking.
        Set<Area> set = Sets.newConcurrentHashSet();
        areas.forEach(set::add);
        for(Area area : set) { if(area.getAreaName().equalsIgnoreCase(name)) { areas.remove(area); break; } }
        // True whenever the file is gone afterwards, including when it never existed.
        return areaFile.exists() == false;
    }
    /**
     * Deletes by name first; only when the file is gone is this exact instance also removed from
     * the cache, otherwise the cache is left as it was.
     */
    @Deprecated
    public static synchronized boolean removeArea(Area area)
    {
        if(removeArea(area.getAreaName()))
        {
            if(areas.contains(area))
                areas.remove(area);
            return true;
        }
        return false;
    }
    /**
     * Writes one area record, refusing any world that is not a configured plot world. Returns
     * false on an I/O failure.
     */
    @Deprecated
    private static synchronized boolean saveArea(String name, World w, int Sx, int Ex, int Sz, int Ez)
    {
        if(Plots.config.isPlotWorld(w) == false)
            return false;
        try
        {
            File areaFile = new File(new StringBuilder(Plots.AREA_DIR).append(name).append(".dat").toString());
            // FileWriter truncates existing content, so the file always ends up holding exactly
            // one record line.
            if (areaFile.exists() == false) areaFile.createNewFile();
            FileWriter fw = new FileWriter(areaFile);
            BufferedWriter bw = new BufferedWriter(fw);
            // Record format is name world startX endX startZ endZ separated by single spaces;
            // getAreaGlobal reads the tokens back in this order.
            bw.write(new StringBuilder(name).append(" ").append(w.getName()).append(" ").append(Sx).append(" ").append(Ex).append(" ").append(Sz).append(" ").append(Ez).toString());
            bw.newLine();
            bw.close();
            return true;
        }
        catch(IOException e) { return false; }
    }
    /**
     * Saves through the field-wise overload and caches the area only after the write succeeded.
     */
    @Deprecated
    public static synchronized boolean saveArea(Area area)
    {
        if
        (
            saveArea
            (
                area.getAreaName(),
                area.getWorld(),
                area.getStartX(),
                area.getEndX(),
                area.getStartZ(),
                area.getEndZ()
            )
        )
        {
            if(areas.contains(area) == false)
                areas.add(area);
            return true;
        }
        return false;
    }
    /**
     * Returns the first area in the location's world whose interior holds the block, or null in a
     * non-plot world or when none matches.
     */
    @Deprecated
    public static synchronized Area getArea(Location loc)
    {
        if(Plots.config.isPlotWorld(loc.getWorld()) == false)
            return null;
        // Every call reloads the full area list of the world through getAreasForWorld before
        // filtering.
        List<Area> matches = getAreasForWorld(loc.getWorld()).
            filter(new Predicate<Area>() {
                @Override
                public boolean test(Area t) {
                    int x = loc.getBlockX(), z = loc.getBlockZ();
                    // All four bounds are exclusive: for an area with startX 0 and endX 10, only
                    // blocks x 1 through 9 match, and z works the same. If areas overlap, the
                    // first one the listing yields wins.
                    if(x > t.getStartX()) { if(x < t.getEndX()) { if(z > t.getStartZ()) { if(z < t.getEndZ()) { return true; } } } }
                    return false;
                }
            }).toList();
        return matches.stream().findFirst().orElse(null);
    }
    /**
     * Looks the name up in every world, then keeps the result only if its world name equals w's
     * ignoring case.
     */
    @Deprecated
    public static synchronized Area getAreaWorld(String name, World w)
    {
        Area area = getAreaGlobal(name);
        if(area == null)
            return null;
        return(area.getWorld().getName().equalsIgnoreCase(w.getName()) ? area : null );
    }
    /**
     * Cache first with a case-insensitive name match, then the file named exactly as given. A
     * loaded area is cached before it is returned.
     */
    @Deprecated
    public static synchronized Area getAreaGlobal(String name)
    {
        for(Area area : areas)
        {
            if(area.getAreaName().equalsIgnoreCase(name))
            {
                return area;
            }
        }
        try
        {
            File areaFile = new File(new StringBuilder(Plots.AREA_DIR).append(name).append(".dat").toString());
            if(areaFile.exists() == false)
            {
                return null;
            }
            BufferedReader br = new BufferedReader(new FileReader(areaFile));
            String line = br.readLine();
            // Only the first line is read; the tokens must be name, world, startX, endX, startZ,
            // endZ.
            br.close();
            StringTokenizer toke = new StringTokenizer(line);
            String areaName = toke.nextToken();
            World w = Bukkit.getWorld(toke.nextToken());
            // Bukkit.getWorld returns null for a world that is not loaded, and the shown
            // isPlotWorld rejects null, so such an area yields null and is not cached.
            if(Plots.config.isPlotWorld(w) == false)
            {
                return null;
            }
            int sX = Integer.parseInt(toke.nextToken());
            int eX = Integer.parseInt(toke.nextToken());
            int sZ = Integer.parseInt(toke.nextToken());
            int eZ = Integer.parseInt(toke.nextToken());
            // The constructor takes startX, startZ, endX, endZ, an order different from the file's
            // x, x, z, z, so the parsed values are passed reordered.
            Area area = new Area(areaName, sX, sZ, eX, eZ, w);
            if(areas.contains(area) == false)
                areas.add(area);
            return area;
        }
        catch(Exception e)
        {
            // A missing token or a non-numeric coordinate lands here; it is logged and the lookup
            // reports null.
            System.err.print("Error while area loading!");
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Non-plot worlds give an empty stream; otherwise all areas are loaded and compared by world
     * name ignoring case.
     */
    @Deprecated
    public static synchronized Stream<Area> getAreasForWorld(World w)
    {
        if(Plots.config.isPlotWorld(w) == false)
            return Stream.empty();
        return getAreas().filter(new Predicate<Area>() {
            @Override
            public boolean test(Area t) {
                return t.getWorld().getName().equalsIgnoreCase(w.getName());
            }
        });
    }
    /**
     * Loads every area file in the directory. An area that does not load is skipped; any other
     * failure empties the whole result.
     */
    @Deprecated
    public static synchronized Stream<Area> getAreas()
    {
        try
        {
            // File.list returns null when the directory is missing, which makes names.length throw
            // so the catch below returns an empty stream.
            File dir = new File(Plots.AREA_DIR);
            String[] names = dir.list(PLOT_FILTER);
            List<Area> list = new ArrayList<>();
            for(int i = 0; i < names.length; i++)
            {
                // Strips the four characters of .dat, so spawn.dat becomes spawn, then loads
                // through the cache-first lookup.
                Area area = getAreaGlobal(names[i].substring(0, names[i].length() - 4));
                if(area == null || Plots.config.isPlotWorld(area.getWorld()) == false) { continue; }
                list.add(area);
            }
            return StreamUtil.stream(list);
        }
        catch(Throwable e)
        {
            return Stream.empty();
        }
    }

    /**
     * Tells whether all plots of w, or of every plot world when w is null, share one height band.
     */
    public static synchronized boolean doPlotsHaveSameHeights(World w)
    {
        // With height control off, every plot counts as sharing heights.
        if(Plots.config.isHeigthControllingEnabled() == false) { return true; }
        Stream<Plot> plots = (w != null ? getPlotsForWorld(w) : getPlotsGlobal());
        // Both bounds start at -1 as a marker that no plot has been seen yet. The first plot
        // copies its bounds in and every later plot must equal them. Example: bands 0–256 and
        // 0–256 give true; a third plot with 10–256 stops allMatch with false. An empty stream
        // gives true.
        HeightController con = HeightController.createCustom(-1, -1);
        return plots.allMatch(plot -> 
        {
            if(con.getMinY() == -1 || con.getMaxY() == -1) { con.setMinY(plot.getHeightController().getMinY()); con.setMaxY(plot.getHeightController().getMaxY()); return true; }
            if(con.getMinY() != plot.getHeightController().getMinY()) { return false; }
            if(con.getMaxY() != plot.getHeightController().getMaxY()) { return false; }
            return true;
        });
    }
    /**
     * Tells whether any block of the inclusive rectangle already lies inside an existing plot of
     * w, probing block by block through getPlot.
     */
    public static synchronized Boolean isAlreadyInUse(World w, int startX, int startZ, int endX, int endZ)
    {
        if(Plots.config.isPlotWorld(w) == false)
            return false;
        // When height control is off or all plots share their bounds, each column is probed once
        // at the fixed y of 48; otherwise each column is probed at every y from 0 to 256.
        if(Plots.config.isHeigthControllingEnabled() == false || doPlotsHaveSameHeights(w))
        {
            // Both ranges are inclusive, so a rectangle from 0 to 9 on each axis makes 100 probes,
            // and each probe lists and filters every plot again through getPlot.
            for(int x = startX; x <= endX; x++)
            {
                for(int z = startZ; z <= endZ; z++)
                {
                    if(getPlot(new Location(w, x, 48.0d, z)).isPresent()) { return true; }
                }
            }
        }
        else
        {
            for(int x = startX; x <= endX; x++)
            {
                for(int z = startZ; z <= endZ; z++)
                {
                    // 257 probes per column here, so the same 100 columns can cost 25,700 getPlot
                    // calls before returning false.
                    for(int y = 0; y <= 256; y++)
                    {
                        if(getPlot(new Location(w, x, y, z)).isPresent()) { return true; }
                    }
                }
            }
        }
        return false;
    }
    /**
     * Scans every plot, keeps those in the same world whose interior contains the block, and
     * returns the first match; a location in a non-plot world gives empty at once.
     */
    public static synchronized Optional<Plot> getPlot(Location loc)
    {
        if(Plots.config.isPlotWorld(loc.getWorld()) == false)
        {
            return Optional.empty();
        }
        List<Plot> plots = getPlotsGlobal().
            filter(t -> 
            {
                World w = loc.getWorld();
                int x = loc.getBlockX();
                int z = loc.getBlockZ();
                if(t.getWorld().getName().equalsIgnoreCase(w.getName()) == false) 
                {
                    return false; 
                }
                // x and z bounds are exclusive: a plot from 0 to 10 covers blocks 1 to 9 on that
                // axis.
                if(x > t.getStartX()) { if(x < t.getEndX()) { if(z > t.getStartZ()) { if(z < t.getEndZ()) 
                {
                    // Without height control the column alone decides.
                    if(Plots.config.isHeigthControllingEnabled() == false) { return true; } 
                    int y = loc.getBlockY();
                    HeightController con = t.getHeightController();
                    // The height band is inclusive at both ends, so with minY 0 and maxY 256 a
                    // block at y 256 still matches.
                    if(y >= con.getMinY()) { if(y <= con.getMaxY()) { return true; } } 
                } } } }
                return false;
            }).toList();
        return plots.stream().findFirst();
    }
    /**
     * Optional.filter turns a plot found in another world into empty; world names compare ignoring
     * case.
     */
    public static synchronized Optional<Plot> getPlotForWorld(String name, World w)
    {
        return getPlotGlobal(name).
            filter(plot -> plot.getWorld().getName().equalsIgnoreCase(w.getName()));
    }
    /**
     * Cache first with a case-insensitive name match, otherwise parses the five-line record file
     * and caches the result. The file lines are: owner name world type bounds, members, heights,
     * sign position, flags.
     */
    public static synchronized Optional<Plot> getPlotGlobal(String name)
    {
        for(Plot plot : plots)
        {
            if(plot.getPlotName().equalsIgnoreCase(name))
            {
                return Optional.ofNullable(plot);
            }
        }
        try
        {
            // Only the file named exactly as given is tried, even though the cache match above
            // ignores case.
            File plotFile = new File(new StringBuilder(Plots.PLOT_DIR).append(name).append(".dat").toString());
            if(plotFile.exists() == false)
            {
                return Optional.empty();
            }
            FileReader fr = new FileReader(plotFile);
            BufferedReader br = new BufferedReader(fr);
            String first = br.readLine();
            // A file with only one line leaves members null, and the tokenizer built on it later
            // throws into the outer catch. readLine yields null past the end, so the last three
            // lines may be missing and are then parsed in their own guarded blocks.
            String members = br.readLine();
            String heightLine = null, signLine = null, flags = null;
            try
            {
                heightLine = br.readLine();
                signLine = br.readLine();
                flags = br.readLine();
            }
            catch(Throwable e) {}
            br.close();
            fr.close();
            StringTokenizer toke = new StringTokenizer(first);
            // The owner token is a UUID string or the literal null; any other text also leaves the
            // plot unowned because the parse failure is ignored.
            String ownerName = toke.nextToken();
            UUID ownerId = null;
            if(ownerName.equalsIgnoreCase("null") == false)
            {
                try
                {
                    ownerId = UUID.fromString(ownerName);
                }
                catch(Throwable t) {}
            }
            String plotName = toke.nextToken();
            // An unloaded world comes back null and fails the plot-world check, so the plot is not
            // loaded or cached.
            World w = Bukkit.getWorld(toke.nextToken());
            if(Plots.config.isPlotWorld(w) == false)
            {
                return Optional.empty();
            }
            PlotType type = null;
            try
            {
                // An unknown type name becomes UNKNOWN instead of failing the load; such a plot
                // can be read, but savePlot refuses to write it.
                type = PlotType.getPlotTypeByName(toke.nextToken()).orElse(PlotType.UNKNOWN);
            }
            catch(Throwable e) { type = PlotType.UNKNOWN; }
            int sX = Integer.parseInt(toke.nextToken());
            int eX = Integer.parseInt(toke.nextToken());
            int sZ = Integer.parseInt(toke.nextToken());
            int eZ = Integer.parseInt(toke.nextToken());
            StringTokenizer memberToke = new StringTokenizer(members);
            Set<UUID> memberIds = new HashSet<>();
            while(memberToke.hasMoreTokens())
            {
                String memberId = memberToke.nextToken();
                try
                {
                    // Tokens that are not UUIDs are skipped one by one, so one bad entry does not
                    // drop the other members.
                    memberIds.add(UUID.fromString(memberId));
                }
                catch(IllegalArgumentException e) {  }
            }
            // Defaults kept when the height line is missing or its first number does not parse.
            int minY = 0, maxY = 256;
            try
            {
                // The line holds minY, maxY and a third number that must parse but is discarded;
                // savePlot always writes 0 there. If the third token is missing, the exception
                // comes after both bounds are assigned, so they are kept.
                StringTokenizer t = new StringTokenizer(heightLine);
                minY = Integer.parseInt(t.nextToken());
                maxY = Integer.parseInt(t.nextToken());
                Integer.parseInt(t.nextToken());
            }
            catch(Throwable e) {}
            Location sign = null;
            try
            {
                // An empty sign line, which savePlot writes when there is no sign, makes nextToken
                // throw and leaves sign null. The location reuses the plot's world.
                StringTokenizer t = new StringTokenizer(signLine);
                int x = Integer.parseInt(t.nextToken());
                int y = Integer.parseInt(t.nextToken());
                int z = Integer.parseInt(t.nextToken());
                sign = new Location(w, x, y, z);
            }
            catch(Throwable e) {}
            Plot plot = new Plot(memberIds, ownerId, plotName, w, type, sX, eX, sZ, eZ, sign);
            try
            {
                // Flags are name=value pairs separated by semicolons, such as
                // NAME=true;OTHER=false. A name that is not a PropertyType constant skips only
                // that pair, and any value other than true, ignoring case, counts as denied.
                StringTokenizer flagToke = new StringTokenizer(flags, ";");
                while(flagToke.hasMoreTokens())
                {
                    try
                    {
                        String flagPair = flagToke.nextToken();
                        StringTokenizer pair = new StringTokenizer(flagPair, "=");
                        Plot.PropertyType prop = Plot.PropertyType.valueOf(pair.nextToken());
                        boolean allowed = Boolean.parseBoolean(pair.nextToken());
                        if(allowed) { plot.setAllowed(prop); } else { plot.setDenied(prop); }
                    }
                    catch(Throwable e)
                    {
                        
                    }
                }
            }
            catch(Throwable e) { }
            // equal bounds mean no usable height range was stored, so the full range is used
            if(minY == maxY)
            {
                // Example: a stored height line of 50 50 0 loads as the range 0 to 256.
                minY = 0;
                maxY = 256;
            }
            plot.getHeightController().setMinY(minY);
            plot.getHeightController().setMaxY(maxY);
            // A missing price file reads as 0.0, which still passes this check; only a negative
            // value leaves the plot's price as the constructor set it.
            double price = getPlotPrice(plot.getPlotName());
            if(price >= 0.0d)
            {
                plot.setPlotPrice(price);
            }
            // Cached only after every part was parsed, so a failed load never enters the cache.
            if(plots.contains(plot) == false)
            {
                plots.add(plot);
            }
            return Optional.ofNullable(plot);
        }
        catch(Exception e)
        {
            // Failures outside the guarded blocks, such as a missing coordinate token, are logged
            // and treated as no plot.
            System.err.print("Error while plot loading!");
            e.printStackTrace();
            return Optional.empty();
        }
    }
    /**
     * True when the player owns at least two plots of the type. WHOLE_SERVER counts across all
     * worlds; PER_WORLD counts only in w, or in all worlds when w is null. Example: owning two
     * plots of one type in different worlds gives true in WHOLE_SERVER mode but false in PER_WORLD
     * mode with w set to one of them. isOwned is tested before the owner id is read, so the empty
     * Optional is never unwrapped.
     */
    public static synchronized boolean hasMultiplePlots(OfflinePlayer p, PlotType type, World w)
    {
        if(Plots.config.getPlotMode() == PlotMode.WHOLE_SERVER)
        {
            if(getPlotsGlobal().
                filter(t ->
                    t.isOwned() && t.getOwnerUID().get().equals(p.getUniqueId()) && t.getPlotType() == type).
                count() > 1L)
            {
                return true;
            }
            return false;
        }
        else if(Plots.config.getPlotMode() == PlotMode.PER_WORLD)
        {
            if(getPlotsGlobal().
                filter(t ->
                    t.isOwned() && t.getOwnerUID().get().equals(p.getUniqueId()) && t.getPlotType() == type && (w == null || t.getWorld().getName().equalsIgnoreCase(w.getName()))).
                count() > 1L)
            {
                return true;
            }
            return false;
        }
        else
        {
            System.err.println("Plot Mode is invalid, this has to be an error!");
            return false;
        }
    }
    /**
     * Looks for an owned plot whose type resolved to UNKNOWN on load, under the same world scope
     * rules as hasMultiplePlots; findFirst stops at the first hit. An unrecognised plot mode gives
     * false without a message.
     */
    public static synchronized boolean hasInvalidPlot(OfflinePlayer p, World w)
    {
        if(Plots.config.getPlotMode() == PlotMode.WHOLE_SERVER)
        {
            return getPlotsGlobal().
                filter(t ->
                    t.isOwned() && t.getOwnerUID().get().equals(p.getUniqueId()) && t.getPlotType() == PlotType.UNKNOWN).
                findFirst().
                isPresent();
        }
        else if(Plots.config.getPlotMode() == PlotMode.PER_WORLD)
        {
            return getPlotsGlobal().
                filter(t ->
                    t.isOwned() && t.getOwnerUID().get().equals(p.getUniqueId()) && t.getPlotType() == PlotType.UNKNOWN && (w == null || t.getWorld().getName().equalsIgnoreCase(w.getName()))).
                    findFirst().
                    isPresent();

        }
        else
        {
            return false;
        }
    }
    /**
     * Plots owned by the player of the given type, scoped by the plot mode as in hasMultiplePlots.
     * Members do not match; only the owner id is compared, after isOwned confirms there is one. A
     * null type gives an empty stream.
     */
    public static synchronized Stream<Plot> getPlotsForPlayer_ONLY(OfflinePlayer p, PlotType type, World w)
    {
        if(type == null) { return Stream.empty(); }
        if(Plots.config.getPlotMode() == PlotMode.WHOLE_SERVER)
        {
            return getPlotsGlobal(type).
                filter(t ->
                    t.isOwned() && t.getOwnerUID().get().equals(p.getUniqueId()));
        }
        else if(Plots.config.getPlotMode() == PlotMode.PER_WORLD)
        {
            return getPlotsGlobal(type).
                filter(t ->
                    t.isOwned() && (t.getOwnerUID().get().equals(p.getUniqueId())) && (w == null || t.getWorld().getName().equalsIgnoreCase(w.getName())));
        }
        else
        {
            System.err.println("Plot Mode is invalid, this has to be an error!");
            return Stream.empty();
        }
    }
    /**
     * Applies the same filters as getPlotsForPlayer_ONLY: owner, type, and world scope from the
     * plot mode.
     */
    public static synchronized Stream<Plot> getPlotsForPlayer(OfflinePlayer p, PlotType type, World w)
    {
        if(type == null) { return Stream.empty(); }
        if(Plots.config.getPlotMode() == PlotMode.WHOLE_SERVER)
        {
            return getPlotsGlobal(type).
                filter(t ->
                    t.isOwned() && t.getOwnerUID().get().equals(p.getUniqueId()));
        }
        else if(Plots.config.getPlotMode() == PlotMode.PER_WORLD)
        {
            return getPlotsGlobal(type).
                filter(t ->
                    t.isOwned() && (t.getOwnerUID().get().equals(p.getUniqueId())) && (w == null || t.getWorld().getName().equalsIgnoreCase(w.getName())));
        }
        else
        {
            System.err.println("Plot Mode is invalid, this has to be an error!");
            return Stream.empty();
        }
    }
    /**
     * Every plot whose world name equals w's ignoring case; a non-plot world gives an empty stream
     * without touching the disk.
     */
    public static synchronized Stream<Plot> getPlotsForWorld(World w)
    {
        if(Plots.config.isPlotWorld(w) == false)
            return Stream.empty();
        return getPlotsGlobal().
            filter(t -> t.getWorld().getName().equalsIgnoreCase(w.getName()));
    }
    /**
     * Rebuilds the list on every call from the directory listing, so plots that exist only in the
     * cache without a file are not returned, while files not yet cached are parsed and cached on
     * the way.
     */
    public static synchronized Stream<Plot> getPlotsGlobal()
    {
        try
        {
            File dir = new File(Plots.PLOT_DIR);
            // A missing directory makes list return null, and the length access throws into the
            // catch, giving an empty stream.
            String[] names = dir.list(PLOT_FILTER);
            List<Plot> plots = new ArrayList<>();
            for(int i = 0; i < names.length; i++)
            {
                // Drops the four characters of .dat from each name, so farm.dat is looked up as
                // farm.
                getPlotGlobal(names[i].substring(0, names[i].length() - 4)).filter(plot -> Plots.config.isPlotWorld(plot.getWorld())).
                ifPresent(plot -> {plots.add(plot);});
            }
            return StreamUtil.stream(plots);
        }
        catch(Throwable e)
        {
            return Stream.empty();
        }
    }
    /**
     * Type and world filter over the full plot listing; a non-plot world short-circuits to empty.
     */
    public static synchronized Stream<Plot> getPlotsForWorld(PlotType type, World w)
    {
        if(Plots.config.isPlotWorld(w) == false)
            return Stream.empty();
        return getPlotsGlobal(type).
        filter(t -> t.getWorld().getName().equalsIgnoreCase(w.getName()));
    }
    /**
     * Types compare by identity, so only the same PlotType instance that the record loaded with
     * matches.
     */
    public static synchronized Stream<Plot> getPlotsGlobal(PlotType type)
    {
        return getPlotsGlobal().filter(t -> t.getPlotType() == type);
    }
    /**
     * Snapshots each property's current answer by calling isAllowed with a null second argument,
     * so every PropertyType has an entry and the writer never needs its standard-value fallback on
     * this path.
     */
    public static synchronized boolean savePlot(Plot plot)
    {
        HashMap<PropertyType, Boolean> types = new HashMap<>();
        for(PropertyType t : PropertyType.values())
        {
            boolean allowed = plot.isAllowed(t, null);
            types.put(t, allowed);
        }
        if
        (
            savePlot
            (
                plot.getMemberIds(), 
                plot.getOwnerUID().isPresent() ? plot.getOwnerUID().get().toString() : null, 
                plot.getPlotName(), 
                plot.getWorld(), 
                plot.getPlotType(), 
                plot.getStartX(), 
                plot.getEndX(), 
                plot.getStartZ(), 
                plot.getEndZ(), 
                plot.getSignLocation().orElse(null),
                plot.getHeightController(),
                types
            )
        )
        {
            // The plot is cached only after the record file was written successfully.
            if(plots.contains(plot) == false)
                plots.add(plot);
            // A price file is written only for prices above 0. Otherwise an earlier price file is
            // removed, so the plot stays free after a reload.
            if(plot.getPlotPrice() > 0.0) { savePlotPrice(plot.getPlotName(), plot.getPlotPrice()); }
            else { new File(new StringBuilder(Plots.PLOT_DIR).append(plot.getPlotName()).append("_price.dat").toString()).delete(); }
            return true;
        }
        return false;
    }
    /**
     * Creates the plot directory if needed and overwrites the file with the price in
     * Double.toString form, so 250 is stored as 250.0. Failures are printed and otherwise ignored,
     * so savePlot still reports success.
     */
    private static synchronized void savePlotPrice(String name, double price)
    {
        try
        {
            File priceFile = new File(new StringBuilder(Plots.PLOT_DIR).append(name).append("_price.dat").toString());
            if (priceFile.exists() == false) 
            {
                if(priceFile.getParentFile().exists() == false)
                {
                    priceFile.getParentFile().mkdirs();
                }
                priceFile.createNewFile();
            }
            BufferedWriter bw = new BufferedWriter(new FileWriter(priceFile));
            bw.write(Double.toString(price));
            bw.newLine();
            bw.close();
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
    }
    /**
     * A missing file and unreadable content both give 0.0, the value meaning no price; a file
     * holding abc prints a NumberFormatException and returns 0.0.
     */
    private static synchronized double getPlotPrice(String name)
    {
        try
        {
            File priceFile = new File(new StringBuilder(Plots.PLOT_DIR).append(name).append("_price.dat").toString());
            if (priceFile.exists() == false)
            {
                return 0.0d;
            }
            BufferedReader br = new BufferedReader(new FileReader(priceFile));
            String line = br.readLine();
            br.close();
            return Double.parseDouble(line);
        }
        catch(Throwable t)
        {
            t.printStackTrace();
            return 0.0d;
        }
    }
    /**
     * Writes the five-line record that getPlotGlobal parses. Returns false, writing nothing, for a
     * missing or UNKNOWN type, for a world that is not a plot world, or on an I/O failure.
     */
    @SuppressWarnings("deprecation")
    private static synchronized boolean savePlot(Set<UUID> memberIds, String ownerId, String name, World world, PlotType type, int Sx, int Ex, int Sz, int Ez, Location sign, HeightController controller, HashMap<Plot.PropertyType, Boolean> types)
    {
        if(type == PlotType.UNKNOWN || type == null) { return false; }
        if(Plots.config.isPlotWorld(world) == false)
        {
            return false;
        }
        try
        {
            File plot = new File(new StringBuilder(Plots.PLOT_DIR).append(name).append(".dat").toString());
            // FileWriter truncates, so each save replaces the whole record rather than appending
            // to it.
            if (plot.exists() == false) plot.createNewFile();
            FileWriter fw = new FileWriter(plot);
            BufferedWriter bw = new BufferedWriter(fw);
            // The literal null stands for no owner and is exactly what getPlotGlobal checks for
            // when reading.
            String owner = "null";
            if(ownerId != null) { owner = ownerId; }
            // First line: owner, name, world, type, startX, endX, startZ, endZ. The order must
            // match the token reads in getPlotGlobal.
            bw.write(new StringBuilder(owner).append(" ").append(name).append(" ").append(world.getName()).append(" ").append(type.toString()).append(" ").append(Sx).append(" ").append(Ex).append(" ").append(Sz).append(" ").append(Ez).toString());
            bw.newLine();
            StringBuilder builder = new StringBuilder("");
            // Each member id is followed by one space, so the line ends with a trailing space. An
            // empty set writes an empty line, which still keeps the members on the second line.
            memberIds.forEach(uid -> 
            {
                builder.append(uid.toString()).append(" ");
            });
            bw.write(builder.toString());
            bw.newLine();
            int minY = controller.getMinY();
            int maxY = controller.getMaxY();
            // The third number is always 0; on reading it only has to parse as an integer.
            bw.write(new StringBuilder(Integer.toString(minY)).append(" ").append(Integer.toString(maxY)).append(" ").append("0").toString());
            bw.newLine();
            if(sign != null)
            {
                bw.write(new StringBuilder(String.valueOf(sign.getBlockX())).append(" ").append(sign.getBlockY()).append(" ").append(sign.getBlockZ()).toString());
            }
            // The newline is written even without a sign, so the flag line always stays fifth.
            bw.newLine();
            String flagString = "";
            PropertyType[] props = PropertyType.values();
            // No semicolon follows the last pair: with two properties A and B the line is
            // A=true;B=false. A property absent from the map is written with its standard value.
            for(int i = 0; i < props.length; i++)
            {
                PropertyType t = props[i];
                Boolean allowed = types.get(t);
                if(allowed == null) { allowed = t.getStandardValue(); } 
                if(i == props.length - 1)
                {
                    flagString = new StringBuilder(flagString).append(t.toString()).append("=").append(Boolean.toString(allowed)).toString();
                }
                else
                {
                    flagString = new StringBuilder(flagString).append(t.toString()).append("=").append(Boolean.toString(allowed)).append(";").toString();
                }
            }
            bw.write(flagString);
            bw.newLine();
            bw.close();
            fw.close();
            return true;
        }
        catch(IOException e) { return false; }
    }
    /**
     * Deletes the plot's files by name and then drops this instance from the cache; on failure the
     * cache is left unchanged.
     */
    public static synchronized boolean removePlot(Plot plot)
    {
        if(removePlot(plot.getPlotName()))
        {
            if(plots.contains(plot))
                plots.remove(plot);
            return true;
        }
        return false;
    }
    /**
     * Deletes the price, data and lock files for the exact name. Success means the price and data
     * files are gone, including when they never existed; a lock file that stays behind does not
     * change the result.
     */
    private static synchronized boolean removePlot(String name)
    {
        File priceFile = new File(new StringBuilder(Plots.PLOT_DIR).append(name).append("_price.dat").toString());
        if(priceFile.exists()) { priceFile.delete(); }
        File dataFile = new File(new StringBuilder(Plots.PLOT_DIR).append(name).append(".dat").toString());
        if(dataFile.exists()) { dataFile.delete(); }
        File lockFile = new File(new StringBuilder(Plots.PLOT_DIR).append(name).append("_lock.dat").toString());
        if(lockFile.exists()) { lockFile.delete(); }
        if(priceFile.exists() == false && dataFile.exists() == false) { return true; }
        return false;
    }

    // Owners only
    public static Stream<Plot> getPlotsForPlayerGlobal(OfflinePlayer player, PlotType type)
    {
        // Not synchronized itself, but getPlotsGlobal is. The plot mode is not consulted, so plots
        // in every plot world count.
        return getPlotsGlobal().filter(t ->
            t.isOwned() && t.getOwnerUID().get().equals(player.getUniqueId()) && 
            t.getPlotType() == type);
    }

    /**
     * Empty when snapshots are disabled, the file is missing, or SnapshotData cannot be read from
     * it. The stream is closed by try-with-resources in every case.
     */
    public static final Optional<SnapshotData> getSnapshotForPlot(Plot plot)
    {
        if(Plots.config.arePlotSnapshotsEnabled() == false) { return Optional.empty(); }
        File file = new File(SNAPSHOTS_DIR, plot.getPlotName() + ".dat");
        if(file.exists() == false) { return Optional.empty(); }
        try(DataInputStream in = new DataInputStream(new FileInputStream(file)))
        {
            return Optional.ofNullable(new SnapshotData(in));
        }
        catch(Throwable t)
        {
            t.printStackTrace();
            return Optional.empty();
        }
    }

    public static final boolean saveSnapshotForPlot(Plot plot, SnapshotData data)
    {
        // Nothing is written while snapshots are disabled.
        if(Plots.config.arePlotSnapshotsEnabled() == false) { return false; }
        File file = new File(SNAPSHOTS_DIR, plot.getPlotName() + ".dat");
        if(file.exists() == false) 
        { 
            // Missing parent directories are created before the file, otherwise createNewFile
            // would throw.
            if(file.getParentFile().exists() == false)
            {
                file.getParentFile().mkdirs();
            }
            try { file.createNewFile(); } catch(IOException e) { e.printStackTrace(); return false; }
        }
        
        // Resources close in reverse order, the data stream first and then the file stream.
        try(FileOutputStream fos = new FileOutputStream(file); DataOutputStream out = new DataOutputStream(fos))
        {
            data.writeTo(out);
            // Flushing first pushes buffered bytes into the file stream so the descriptor sync
            // covers them. A failed sync is ignored and the save still counts as done.
            out.flush();
            try { fos.getFD().sync(); } catch(Throwable t) { }
            return true;
        }
        catch(Throwable t)
        {
            t.printStackTrace();
            return false;
        }
    }

    /**
     * Reports false while snapshots are disabled, even if a file exists.
     */
    public static final boolean hasSnapshotForPlot(Plot plot)
    {
        if(Plots.config.arePlotSnapshotsEnabled() == false) { return false; }
        File file = new File(SNAPSHOTS_DIR, plot.getPlotName() + ".dat");
        return file.exists();
    }

    /**
     * Moves old.dat to the current plot name in the same directory. File.renameTo returns false
     * when the source is missing or the move fails.
     */
    public static final boolean renameSnapshotForPlot(String old, Plot current)
    {
        if(Plots.config.arePlotSnapshotsEnabled() == false) { return false; }
        File file = new File(SNAPSHOTS_DIR, old + ".dat");
        return file.renameTo(new File(file.getParentFile(), current.getPlotName() + ".dat"));
    }

    // --------------------------------------------------------
    // Config
    // --------------------------------------------------------

    private static boolean containsOnlySpaces(String text)
    {
        // Only spaces and tabs count as blank; an empty string gives true.
        for(char c : text.toCharArray())
        {
            if(c != ' ' && c != '\t') { return false; }
        }
        return true;
    }

    /**
     * Checks only whether the settings file exists, not whether its content is valid.
     */
    public synchronized static boolean isConfigPresent()
    {
        File file = new File(CONFIG_FILE);
        return file.exists();
    }

    /**
     * Repairs the settings file in place. Each known top-level key that is missing or of the wrong
     * kind is removed and replaced with a default section whose explanation sits under _, and __
     * for a second note. Sections that already exist are left alone, so a missing value inside one
     * is not restored here and readConfig's fallback applies. The file is saved once at the end,
     * and only if something changed.
     */
    protected synchronized static void updateConfig()
    {
        File file = new File(CONFIG_FILE);
        // When the file is missing and cannot be created, nothing is repaired.
        if(file.exists() == false)
        {
            if(createConfig() == false) { return; }
        }
        // A freshly created empty file loads as an empty configuration, so every block below fires
        // and all defaults are written.
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        boolean changed = false;

        // A non-string prefix is cleared before the default is set; a missing one is simply set.
        if(config.contains("prefix") == false || config.isString("prefix") == false)
        {
            if(config.contains("prefix") && config.isString("prefix") == false)
            {
                config.set("prefix", null);
            }
            changed = true;
            config.set("prefix", Plots.CONFIG_PREFIX);
        }
        if(config.contains("worlds") == false || config.isConfigurationSection("worlds") == false)
        {
            if(config.contains("worlds"))
            {
                config.set("worlds", null);
            }
            // Every replaced key follows this pattern: clear any wrong value, create a new
            // section, mark the file as changed, then fill in the default and its explanation.
            ConfigurationSection section = config.createSection("worlds");
            changed = true;
            List<String> list = new ArrayList<>();
            // The default plot world list holds just the name world.
            list.add("world");
            section.set("list", list);
            section.set("_", "This setting controls what worlds are handled as plot worlds.");
        }
        if(config.contains("language") == false || config.isConfigurationSection("language") == false)
        {
            if(config.contains("language"))
            {
                config.set("language", null);
            }
            ConfigurationSection section = config.createSection("language");
            changed = true;
            section.set("value", "english");
            section.set("_", "This setting controls what language is used for the feedback messages.");
        }
        if(config.contains("plotmode") == false || config.isConfigurationSection("plotmode") == false)
        {
            if(config.contains("plotmode"))
            {
                config.set("plotmode", null);
            }
            ConfigurationSection section = config.createSection("plotmode");
            changed = true;
            // Enum defaults are stored by constant name, the form readConfig passes to valueOf.
            section.set("value", PlotMode.WHOLE_SERVER.toString());
            section.set("_", "This setting controls whether plot limits should apply for the whole server or only for single plot worlds. (Valid values: WHOLE_SERVER or PER_WORLD)");
        }

        if(config.contains("fly-in-plot-worlds") == false || config.isConfigurationSection("fly-in-plot-worlds") == false)
        {
            if(config.contains("fly-in-plot-worlds"))
            {
                config.set("fly-in-plot-worlds", null);
            }
            ConfigurationSection section = config.createSection("fly-in-plot-worlds");
            changed = true;
            section.set("enabled", false);
            section.set("_", "This setting controls whether players can fly in all plot worlds without any limit.");
        }
        if(config.contains("redstone-in-plot-worlds") == false || config.isConfigurationSection("redstone-in-plot-worlds") == false)
        {
            if(config.contains("redstone-in-plot-worlds"))
            {
                config.set("redstone-in-plot-worlds", null);
            }
            ConfigurationSection section = config.createSection("redstone-in-plot-worlds");
            changed = true;
            section.set("enabled", true);
            section.set("_", "This setting controls whether redstone actions (like activating redstone lamp) can happen or not.");
        }
        if(config.contains("weather-in-plot-worlds") == false || config.isConfigurationSection("weather-in-plot-worlds") == false)
        {
            if(config.contains("weather-in-plot-worlds"))
            {
                config.set("weather-in-plot-worlds", null);
            }
            ConfigurationSection section = config.createSection("weather-in-plot-worlds");
            changed = true;
            section.set("disabled", false);
            section.set("_", "This setting controls whether weather is disabled in all plot worlds.");
        }
        if(config.contains("snow-block-chance") == false || config.isConfigurationSection("snow-block-chance") == false)
        {
            if(config.contains("snow-block-chance"))
            {
                config.set("snow-block-chance", null);
            }
            ConfigurationSection section = config.createSection("snow-block-chance");
            changed = true;
            section.set("value", 15);
            section.set("_", "This setting controls the chance of snow blocks instead of snow layers. (the chance will decrease with higher values)");
        }
        if(config.contains("ice-block-chance") == false || config.isConfigurationSection("ice-block-chance") == false)
        {
            if(config.contains("ice-block-chance"))
            {
                config.set("ice-block-chance", null);
            }
            ConfigurationSection section = config.createSection("ice-block-chance");
            changed = true;
            section.set("value", 10);
            section.set("_", "This setting controls the chance of packed ice instead of normal ice. (the chance will decrease with higher values)");
        }
        if(config.contains("blue-ice") == false || config.isConfigurationSection("blue-ice") == false)
        {
            if(config.contains("blue-ice"))
            {
                config.set("blue-ice", null);
            }
            ConfigurationSection section = config.createSection("blue-ice");
            changed = true;
            section.set("enabled", false);
            section.set("_", "This setting controls whether blue ice can appear with a 50% chance if packed ice may spawn.");
        }
        if(config.contains("set-owner") == false || config.isConfigurationSection("set-owner") == false)
        {
            if(config.contains("set-owner"))
            {
                config.set("set-owner", null);
            }
            ConfigurationSection section = config.createSection("set-owner");
            changed = true;
            section.set("enabled", false);
            section.set("_", "This setting controls whether you can force any player to own any plot you want. (the target plot can only be set to the player if he isn't owning a plot of same type already and the target plot isn't already owned by other player!)");
        }
        if(config.contains("pvp-in-plot-worlds") == false || config.isConfigurationSection("pvp-in-plot-worlds") == false)
        {
            if(config.contains("pvp-in-plot-worlds"))
            {
                config.set("pvp-in-plot-worlds", null);
            }
            ConfigurationSection section = config.createSection("pvp-in-plot-worlds");
            changed = true;
            section.set("enabled", false);
            section.set("_", "This setting controls whether players can fight each other in plot worlds if the server has PvP enabled.");
        }
        if(config.contains("normal-sign-type") == false || config.isConfigurationSection("normal-sign-type") == false)
        {
            if(config.contains("normal-sign-type"))
            {
                config.set("normal-sign-type", null);
            }
            ConfigurationSection section = config.createSection("normal-sign-type");
            changed = true;
            section.set("value", SignType.OAK.toString());
            section.set("_", "This setting controls what sign type is normally used to be placed when no sign is present but the plot has a sign location for it to be placed at. (Valid values: OAK, BIRCH, SPRUCE, ACACIA, DARK_OAK, MANGROVE, WARPED and CRIMSON)");
        }
        if(config.contains("explosion-mode") == false || config.isConfigurationSection("explosion-mode") == false)
        {
            if(config.contains("explosion-mode"))
            {
                config.set("explosion-mode", null);
            }
            ConfigurationSection section = config.createSection("explosion-mode");
            changed = true;
            section.set("value", ExplosionMode.SOFT_CANCEL.toString());
            section.set("_", "This setting controls whether explosions are cancelled and how if they will be cancelled. (Valid values: NO_CANCEL, SOFT_CANCEL or HARD_CANCEL)");
            section.set("__", "We recommend never to use the value NO_CANCEL as it may destroy your plot world!");
        }
        if(config.contains("protection-mode") == false || config.isConfigurationSection("protection-mode") == false)
        {
            if(config.contains("protection-mode"))
            {
                config.set("protection-mode", null);
            }
            ConfigurationSection section = config.createSection("protection-mode");
            changed = true;
            section.set("value", ProtectionMode.ALL_WORLDS.toString());
            section.set("protected-worlds", new ArrayList<>());
            section.set("_", "This setting controls if all worlds, only some whitelisted worlds or no worlds should be protected by Plots. (Valid: ALL_WORLDS, WHITELIST_PROTECTED, NO_PROTECTION)");
            section.set("__", "If this setting is set to WHITELIST_PROTECTED, the list of protected worlds will determine if a plot world will be protected or not. If any name given there doesn't belong to a valid plot world, it will be ignored.");
        }
        if(config.contains("sign-color") == false || config.isConfigurationSection("sign-color") == false)
        {
            if(config.contains("sign-color"))
            {
                config.set("sign-color", null);
            }
            ConfigurationSection section = config.createSection("sign-color");
            changed = true;
            section.set("value", "&f");
            section.set("_", "This setting controls the color of the plot signs but it won't affect the first line of these signs. (you could even use formatting codes and color codes aswell)");
        }
        if(config.contains("plot-pricing") == false || config.isConfigurationSection("plot-pricing") == false)
        {
            if(config.contains("plot-pricing"))
            {
                config.set("plot-pricing", null);
            }
            ConfigurationSection section = config.createSection("plot-pricing");
            changed = true;
            section.set("enabled", false);
            section.set("priceless_block", false);
            section.set("_", "This setting controls whether plots have a price that have to be paid before the plot is claimed.");
            section.set("__", "The other setting controls whether plots without price set cannot be claimed.");
        }
        if(config.contains("plots-api") == false || config.isConfigurationSection("plots-api") == false)
        {
            if(config.contains("plots-api"))
            {
                config.set("plots-api", null);
            }
            ConfigurationSection section = config.createSection("plots-api");
            changed = true;
            section.set("blocked", false);
            if(section.contains("_") == false) { section.set("_", "This setting controls whether other plugins can use the API of Plots."); }
        }
        if(config.contains("height-controller") == false || config.isConfigurationSection("height-controller") == false)
        {
            if(config.contains("height-controller"))
            {
                config.set("height-controller", null);
            }
            ConfigurationSection section = config.createSection("height-controller");
            changed = true;
            section.set("enabled", true);
            if(section.contains("_") == false) { section.set("_", "This setting controls whether you can change the minimum and the maximum build heights for plots."); }
        }
        if(config.contains("command-disabling") == false || config.isConfigurationSection("command-disabling") == false)
        {
            if(config.contains("command-disabling"))
            {
                config.set("command-disabling", null);
            }
            ConfigurationSection section = config.createSection("command-disabling");
            changed = true;
            section.set("disabled", false);
            if(section.contains("_") == false) { section.set("_", "This setting controls whether players can use the commands of Plots. You can disable them here if you're using plugins that use the Plots API."); }
        }
        if(config.contains("overcut-check-disabling") == false || config.isConfigurationSection("overcut-check-disabling") == false)
        {
            if(config.contains("overcut-check-disabling"))
            {
                config.set("overcut-check-disabling", null);
            }
            ConfigurationSection section = config.createSection("overcut-check-disabling");
            changed = true;
            section.set("disabled", false);
            if(section.contains("_") == false) { section.set("_", "This setting controls whether Plots should perform an overcut check when creating new plots. If you disable this setting, you may speed up the creation but you may be able to overcut over existing plots."); }
        }
        if(config.contains("plot-snapshots") == false || config.isConfigurationSection("plot-snapshots") == false)
        {
            if(config.contains("plot-snapshots"))
            {
                config.set("plot-snapshots", null);
            }
            ConfigurationSection section = config.createSection("plot-snapshots");
            changed = true;
            section.set("enabled", false);
            if(section.contains("_") == false) { section.set("_", "This setting controls whether you are able to create snapshots of the state of a plot. You can use that snapshot to reset its state back to the state of the snapshot. This feature will only affect blocks!"); }
        }
        if(config.contains("public-type") == false || config.isConfigurationSection("public-type") == false)
        {
            if(config.contains("public-type"))
            {
                config.set("public-type", null);
            }
            ConfigurationSection section = config.createSection("public-type");
            changed = true;
            section.set("type", "public");
            if(section.contains("_") == false) { section.set("_", "This setting controls which plot type should be handled as public plot type."); }
        }
        if(config.contains("sandbox-type") == false || config.isConfigurationSection("sandbox-type") == false)
        {
            if(config.contains("sandbox-type"))
            {
                config.set("sandbox-type", null);
            }
            ConfigurationSection section = config.createSection("sandbox-type");
            changed = true;
            section.set("type", "none");
            if(section.contains("_") == false) { section.set("_", "This setting controls which plot type should be handled as sandbox plot type."); }
        }

        if(config.contains("plot-types") == false || config.isConfigurationSection("plot-types") == false)
        {
            if(config.contains("plot-types"))
            {
                config.set("plot-types", null);
            }
            ConfigurationSection section = config.createSection("plot-types");
            changed = true;
            // Each entry is name, color code and count separated by spaces, the format readConfig
            // parses; public &b 0 gives type public with color code &b and count 0.
            List<String> list = new ArrayList<>();
            list.add("basic &a 1");
            list.add("vip &6 1");
            list.add("strand &e 1");
            list.add("public &b 0");
            section.set("list", list);
            if(section.contains("_") == false) { section.set("_", "This list contains all plot types that should be loaded."); }
        }

        // One save covers every repair made above; a failed save is reported on the console and
        // the method returns normally.
        if(changed)
        {
            Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.YELLOW).append("Config has changed, saving...").toString());
            try
            {
                config.save(file);
                Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.GREEN).append("Updated config was successfully saved!").toString());
            } catch (IOException e)
            {
                Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("Couldn't save the updated config:").toString());
                e.printStackTrace();
            }
        }
    }
    /**
     * createNewFile returns false when the file already exists. An IOException, for example when
     * the plugins/Plots directory is missing, is printed and also gives false.
     */
    public synchronized static boolean createConfig()
    {
        File file = new File(CONFIG_FILE);
        try
        {
            return file.createNewFile();
        }
        catch (IOException e) { e.printStackTrace(); }
        return false;
    }

    /**
     * Ensures the file exists, repairs it, then reloads it from disk. Each setting follows the
     * same pattern: a missing section logs a red console message and takes a default, while a
     * present section with a missing or wrongly typed value takes the default silently.
     */
    public synchronized static Optional<Config> readConfig()
    {
        if(isConfigPresent() == false)
        {
            Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.YELLOW).append("No config found, creating...").toString());
            if(createConfig() == false)
            {
                Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("Couldn't create config!").toString());
                return Optional.empty();
            }
        }
        updateConfig();
        
        File file = new File(CONFIG_FILE);
        // Loaded again after updateConfig so values saved there are read. If that save failed, the
        // defaults missing on disk are covered by the fallbacks below.
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);

        // Final locals so the anonymous Config below can capture them; every branch must assign
        // each exactly once.
        final Set<String> worlds;
        final boolean fly;
        final boolean redstone;
        final boolean weather;
        final String lang;
        final int snow;
        final int ice;
        final boolean blueice;
        final boolean ownerset;
        final SignType sign;
        final ProtectionMode pmode;
        final Set<String> protect;
        final ExplosionMode emode;
        final PlotMode mode;
        final boolean pvp;
        final String col;
        final boolean pricing;
        final boolean pricelessBlock;
        final boolean apiBlock;
        final boolean heightsEnabled;
        final Optional<PlotType> publicType;
        final Optional<PlotType> sandbox;
        final boolean disabled;
        final Optional<String> prefix;
        final boolean overcut;
        final boolean snapshot;

        ConfigurationSection section = config.getConfigurationSection("worlds");
        if(section == null)
        {
            Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("Config section 'worlds' couldn't be found!").toString());
            // Without a worlds section, only the world named world is treated as a plot world.
            worlds = Set.of("world");
        }
        else
        {
            List<String> list = section.getStringList("list");
            if(list == null) { list = new ArrayList<>(); }
            // An empty list also falls back to world, so there is always at least one plot world
            // name.
            if(list.isEmpty()) { list.add("world"); }
            // Wrapped as unmodifiable, so the captured set cannot be changed through any reference
            // handed out later.
            worlds = Collections.unmodifiableSet(new NonNullSet<>(list));
        }
        section = config.getConfigurationSection("plotmode");
        if(section == null)
        {
            Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("Config section 'plotmode' couldn't be found!").toString());
            mode = PlotMode.WHOLE_SERVER;
        }
        else
        {
            String modeName = section.getString("value");
            // valueOf needs the exact constant name, so per_world in lower case is rejected and
            // falls back to WHOLE_SERVER with a message.
            if(modeName == null) { modeName = PlotMode.WHOLE_SERVER.toString(); }
            PlotMode pm;
            try
            {
                pm = PlotMode.valueOf(modeName);
            }
            catch(Throwable t)
            {
                Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("'").append(modeName).append("' is no valid plotmode value!").toString());
                pm = PlotMode.WHOLE_SERVER;
            }
            mode = pm;
        }

        section = config.getConfigurationSection("fly-in-plot-worlds");
        if(section == null)
        {
            Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("Config section 'fly-in-plot-worlds' couldn't be found!").toString());
            fly = false;
        }
        else
        {
            if(section.contains("enabled") && section.isBoolean("enabled"))
            {
                fly = section.getBoolean("enabled");
            }
            else
            {
                fly = false;
            }
        }

        section = config.getConfigurationSection("redstone-in-plot-worlds");
        if(section == null)
        {
            Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("Config section 'redstone-in-plot-worlds' couldn't be found!").toString());
            // The fallback for a missing section is false, while updateConfig writes true into a
            // new section.
            redstone = false;
        }
        else
        {
            if(section.contains("enabled") && section.isBoolean("enabled"))
            {
                redstone = section.getBoolean("enabled");
            }
            else
            {
                redstone = false;
            }
        }

        section = config.getConfigurationSection("weather-in-plot-worlds");
        if(section == null)
        {
            Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("Config section 'weather-in-plot-worlds' couldn't be found!").toString());
            weather = false;
        }
        else
        {
            if(section.contains("disabled") && section.isBoolean("disabled"))
            {
                // The stored disabled flag becomes the answer of isWeatherDisabled unchanged.
                weather = section.getBoolean("disabled");
            }
            else
            {
                weather = false;
            }
        }

        section = config.getConfigurationSection("language");
        if(section == null)
        {
            Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("Config section 'language' couldn't be found!").toString());
            lang = "english";
        }
        else
        {
            if(section.contains("value") && section.isString("value"))
            {
                lang = section.getString("value");
            }
            else
            {
                lang = "english";
            }
        }

        section = config.getConfigurationSection("snow-block-chance");
        if(section == null)
        {
            Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("Config section 'snow-block-chance' couldn't be found!").toString());
            snow = 15;
        }
        else
        {
            // isInt rejects a value such as 15.5 or the text 15, so those fall back to 15.
            if(section.contains("value") && section.isInt("value"))
            {
                snow = section.getInt("value");
            }
            else
            {
                snow = 15;
            }
        }

        section = config.getConfigurationSection("ice-block-chance");
        if(section == null)
        {
            Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("Config section 'ice-block-chance' couldn't be found!").toString());
            ice = 10;
        }
        else
        {
            if(section.contains("value") && section.isInt("value"))
            {
                ice = section.getInt("value");
            }
            else
            {
                ice = 10;
            }
        }

        section = config.getConfigurationSection("blue-ice");
        if(section == null)
        {
            Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("Config section 'blue-ice' couldn't be found!").toString());
            blueice = false;
        }
        else
        {
            if(section.contains("enabled") && section.isBoolean("enabled"))
            {
                blueice = section.getBoolean("enabled");
            }
            else
            {
                blueice = false;
            }
        }

        section = config.getConfigurationSection("set-owner");
        if(section == null)
        {
            Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("Config section 'set-owner' couldn't be found!").toString());
            ownerset = false;
        }
        else
        {
            if(section.contains("enabled") && section.isBoolean("enabled"))
            {
                ownerset = section.getBoolean("enabled");
            }
            else
            {
                ownerset = false;
            }
        }

        section = config.getConfigurationSection("pvp-in-plot-worlds");
        if(section == null)
        {
            Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("Config section 'pvp-in-plot-worlds' couldn't be found!").toString());
            pvp = false;
        }
        else
        {
            if(section.contains("enabled") && section.isBoolean("enabled"))
            {
                pvp = section.getBoolean("enabled");
            }
            else
            {
                pvp = false;
            }
        }

        section = config.getConfigurationSection("normal-sign-type");
        if(section == null)
        {
            Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("Config section 'normal-sign-type' couldn't be found!").toString());
            sign = SignType.OAK;
        }
        else
        {
            if(section.contains("value") && section.isString("value"))
            {
                String signName = section.getString("value");
                SignType st;
                try
                {
                    // Case-sensitive like every valueOf here; an unknown name logs and falls back
                    // to OAK.
                    st = SignType.valueOf(signName);
                }
                catch(Throwable t)
                {
                    Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("'").append(signName).append("' couldn't be converted to a valid sign type!").toString());
                    st = SignType.OAK;
                }
                sign = st;
            }
            else
            {
                sign = SignType.OAK;
            }
        }

        section = config.getConfigurationSection("protection-mode");
        if(section == null)
        {
            Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("Config section 'protection-mode' couldn't be found!").toString());
            pmode = ProtectionMode.ALL_WORLDS;
            protect = Set.of();
        }
        else
        {
            if(section.contains("value") && section.isString("value"))
            {
                String protectName = section.getString("value");
                ProtectionMode st;
                try
                {
                    st = ProtectionMode.valueOf(protectName);
                }
                catch(Throwable t)
                {
                    Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("'").append(protectName).append("' couldn't be converted to a valid protection mode!").toString());
                    st = ProtectionMode.ALL_WORLDS;
                }
                pmode = st;
            }
            else
            {
                pmode = ProtectionMode.ALL_WORLDS;
            }
            // The protected-worlds list is read only in WHITELIST_PROTECTED mode; every other mode
            // keeps an empty set.
            if(pmode == ProtectionMode.WHITELIST_PROTECTED)
            {
                if(section.contains("protected-worlds") && section.isList("protected-worlds"))
                {
                    List<String> list = section.getStringList("protected-worlds");
                    protect = Collections.unmodifiableSet(new NonNullSet<>(list));
                }
                else
                {
                    protect = Set.of();
                }
            }
            else
            {
                protect = Set.of();
            }
        }

        section = config.getConfigurationSection("explosion-mode");
        if(section == null)
        {
            Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("Config section 'explosion-mode' couldn't be found!").toString());
            emode = ExplosionMode.SOFT_CANCEL;
        }
        else
        {
            if(section.contains("value") && section.isString("value"))
            {
                String explosionName = section.getString("value");
                ExplosionMode st;
                try
                {
                    st = ExplosionMode.valueOf(explosionName);
                }
                catch(Throwable t)
                {
                    Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("'").append(explosionName).append("' couldn't be converted to a valid explosion mode!").toString());
                    st = ExplosionMode.SOFT_CANCEL;
                }
                emode = st;
            }
            else
            {
                emode = ExplosionMode.SOFT_CANCEL;
            }
        }

        section = config.getConfigurationSection("sign-color");
        if(section == null)
        {
            Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("Config section 'sign-color' couldn't be found!").toString());
            col = "&f";
        }
        else
        {
            if(section.contains("value") && section.isString("value"))
            {
                String value = section.getString("value");
                // The color is kept only when ColorHelper.removeEveryColor leaves nothing behind;
                // any leftover characters make the whole value fall back to &f.
                if(ColorHelper.removeEveryColor(value).length() != 0)
                {
                    value = "&f";
                }
                col = value;
            }
            else
            {
                col = "&f";
            }
        }

        section = config.getConfigurationSection("plot-pricing");
        if(section == null)
        {
            Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("Config section 'plot-pricing' couldn't be found!").toString());
            pricing = false;
            pricelessBlock = false;
        }
        else
        {
            if(section.contains("enabled") && section.isBoolean("enabled"))
            {
                pricing = section.getBoolean("enabled");
            }
            else
            {
                pricing = false;
            }
            if(section.contains("priceless_block") && section.isBoolean("priceless_block"))
            {
                pricelessBlock = section.getBoolean("priceless_block");
            }
            else
            {
                pricelessBlock = false;
            }
        }

        section = config.getConfigurationSection("plots-api");
        if(section == null)
        {
            Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("Config section 'plots-api' couldn't be found!").toString());
            apiBlock = false;
        }
        else
        {
            if(section.contains("blocked") && section.isBoolean("blocked"))
            {
                apiBlock = section.getBoolean("blocked");
            }
            else
            {
                apiBlock = false;
            }
        }

        section = config.getConfigurationSection("plot-types");
        if(section == null)
        {
            Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("Config section 'plot-types' couldn't be found!").toString());
        }
        else
        {
            if(section.contains("list") && section.isList("list"))
            {
                List<String> list = section.getStringList("list");
                for(String entry : list)
                {
                    try
                    {
                        // An entry missing its name or color token makes nextToken throw and is
                        // skipped without a message.
                        StringTokenizer toke = new StringTokenizer(entry, " ");
                        String name = toke.nextToken();
                        ChatColor color = ColorHelper.getColorFromCode(toke.nextToken(), ColorHelper.COLOR_MODE);
                        // count stays 1 when the third token is absent or not an integer.
                        int count = 1;
                        if(toke.hasMoreTokens())
                        {
                            try
                            {
                                count = Integer.parseInt(toke.nextToken());
                            }
                            catch(Exception e)
                            {
                            }
                        }
                        try
                        {
                            // The created PlotType is not stored in a local here. A failure in its
                            // constructor prints its trace, and the loop moves on to the next
                            // entry.
                            new PlotType(name, color, count);
                        }
                        catch(Throwable t)
                        {
                            t.printStackTrace();
                        }
                    }
                    catch(Throwable t)
                    {

                    }
                }
            }
        }

        section = config.getConfigurationSection("height-controller");
        if(section == null)
        {
            Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("Config section 'height-controller' couldn't be found!").toString());
            // The fallback for a missing section is false, while updateConfig writes true into a
            // new section.
            heightsEnabled = false;
        }
        else
        {
            if(section.contains("enabled") && section.isBoolean("enabled"))
            {
                heightsEnabled = section.getBoolean("enabled");
            }
            else
            {
                heightsEnabled = false;
            }
        }

        section = config.getConfigurationSection("command-disabling");
        if(section == null)
        {
            Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("Config section 'command-disabling' couldn't be found!").toString());
            disabled = false;
        }
        else
        {
            if(section.contains("disabled") && section.isBoolean("disabled"))
            {
                disabled = section.getBoolean("disabled");
            }
            else
            {
                disabled = false;
            }
        }

        // A blank prefix means none. Otherwise the converted text is followed by a reset and one
        // space, so message text after the prefix starts unformatted and separated from it.
        if(config.contains("prefix") && config.isString("prefix"))
        {
            String str = config.getString("prefix");
            if(str.isBlank())
            {
                str = null;
            }
            if(str != null)
            {
                str = new StringBuilder(ColorHelper.convert(str)).append(ChatColor.RESET).append(" ").toString();
            }
            prefix = Optional.ofNullable(str);
        }
        else
        {
            prefix = Optional.empty();
        }

        section = config.getConfigurationSection("overcut-check-disabling");
        if(section == null)
        {
            Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("Config section 'overcut-check-disabling' couldn't be found!").toString());
            overcut = false;
        }
        else
        {
            if(section.contains("disabled") && section.isBoolean("disabled"))
            {
                overcut = section.getBoolean("disabled");
            }
            else
            {
                overcut = false;
            }
        }

        section = config.getConfigurationSection("plot-snapshots");
        if(section == null)
        {
            Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("Config section 'plot-snapshots' couldn't be found!").toString());
            snapshot = false;
        }
        else
        {
            if(section.contains("enabled") && section.isBoolean("enabled"))
            {
                snapshot = section.getBoolean("enabled");
            }
            else
            {
                snapshot = false;
            }
        }

        section = config.getConfigurationSection("public-type");
        if(section == null)
        {
            Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("Config section 'public-type' couldn't be found!").toString());
            publicType = Optional.empty();
        }
        else
        {
            if(section.contains("type") && section.isString("type"))
            {
                String s = section.getString("type");
                // none in any case disables the public type; a name that getPlotTypeByName cannot
                // resolve also leaves it empty. This lookup runs after the plot-types list was
                // processed above.
                if(s.equalsIgnoreCase("none")) { publicType = Optional.empty(); }
                else
                {
                    publicType = PlotType.getPlotTypeByName(s);
                }
            }
            else
            {
                publicType = Optional.empty();
            }
        }

        section = config.getConfigurationSection("sandbox-type");
        if(section == null)
        {
            Bukkit.getConsoleSender().sendMessage(new StringBuilder(Plots.getPrefix()).append(ChatColor.RED).append("Config section 'sandbox-type' couldn't be found!").toString());
            sandbox = Optional.empty();
        }
        else
        {
            if(section.contains("type") && section.isString("type"))
            {
                String s = section.getString("type");
                if(s.equalsIgnoreCase("none")) { sandbox = Optional.empty(); }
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

        // The Config answers only from the values captured above, so later edits to the file take
        // effect on the next readConfig call.
        Config cfg = new SuperConfig()
        {
            @Override
            public Set<String> getNamesOfPlotWorlds()
            {
                // A fresh set per call keeps callers from altering the captured worlds.
                return new NonNullSet<>(worlds);
            }

            @Override
            public boolean isPlotWorld(World world)
            {
                if(world == null) { return false; }
                // A null world is never a plot world; names compare ignoring case.
                return StreamUtil.stream(worlds).anyMatch(name -> name.equalsIgnoreCase(world.getName()));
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
                // The section stores whether redstone is enabled, so the answer is its negation;
                // with the fallback of false, redstone counts as disabled.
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
                return publicType;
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

            @Override
            public ProtectionMode getPlotWorldsProtectMode()
            {
                return pmode;
            }

            @Override
            public boolean shouldPlotWorldBeProtected(World world)
            {
                // Non-plot worlds are never protected. Example: in WHITELIST_PROTECTED mode with
                // protected-worlds holding Creative, a plot world named creative is protected,
                // while a listed name that is not a plot world never reaches this check.
                if(world != null && isPlotWorld(world))
                {
                    if(pmode == ProtectionMode.ALL_WORLDS) { return true; }
                    if(pmode == ProtectionMode.NO_PROTECTION) { return false; }
                    return StreamUtil.stream(protect).anyMatch(name -> name.equalsIgnoreCase(world.getName()));
                }
                return false;
            }
        };

        // Wraps an object created just above, so the result is always present on this path.
        return Optional.ofNullable(cfg);
    }
}
