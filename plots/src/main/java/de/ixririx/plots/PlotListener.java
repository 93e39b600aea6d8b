/*
 * Decides, for block, entity, player and world events in plot worlds, whether the game may go
 * ahead, by cancelling events, trimming their block or entity lists, or zeroing values such as
 * redstone current and potion intensity. Each decision looks up the plot and area at the affected
 * spot through Filer, then weighs the plot's type, its reset and snapshot locks, its properties
 * and its owner and members against the player's permissions, while Plots.config supplies the
 * world-wide switches. Plot signs link several handlers: onSignCreated ties a sign typed with the
 * plain header to a plot, onInteract claims an unowned plot when a sign with the colored header is
 * right-clicked, onBreak unlinks signs at or beside a broken block, and onJoin refreshes the signs
 * of the joining player's plots. The static material predicates serve onInteract's long chain of
 * held-item and clicked-block checks. No handler keeps state between events; everything shared
 * lives in Plots.config and behind Filer.
 */
package de.ixririx.plots;

import com.google.common.base.Predicate;

import de.ixririx.plots.Plot.PropertyType;
import de.ixririx.util.StreamUtil;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.function.BiFunction;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Lectern;
import org.bukkit.block.Sign;
import org.bukkit.block.data.type.Candle;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Donkey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.Horse;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFormEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.AreaEffectCloudApplyEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.event.entity.LingeringPotionSplashEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTakeLecternBookEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerUnleashEntityEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Guards plot worlds. Almost every handler first checks Plots.config.isPlotWorld for the affected
 * world and leaves events elsewhere untouched. onTeleport is the one that does not. Inside a plot
 * world, the checks depend on whether the location lies in a plot, in an area only, or in neither.
 */
public class PlotListener implements Listener {

    /**
     * Both sides are lowercased, so the test ignores case. Any name containing DOOR matches,
     * trapdoors included, e.g. OAK_DOOR and IRON_TRAPDOOR.
     */
    public static final Predicate<Material> DOORS = m -> m.name().toLowerCase().contains("DOOR".toLowerCase());
    /**
     * Every button and pressure plate kind is matched by name. The lever is the only exact match.
     */
    public static final Predicate<Material> INTERACTABLES = m -> m.name().toLowerCase().contains("BUTTON".toLowerCase()) || m.name().toLowerCase().contains("PRESSURE_PLATE".toLowerCase()) || m == Material.LEVER;
    /**
     * Blocks that hold items or keep state a click can change. The name tests match every colored
     * shulker box, every anvil stage and both campfire kinds.
     */
    public static final Predicate<Material> CONTAINER = new Predicate<Material>() {

        // The method is a chain of early returns: the first group whose test matches returns true,
        // and a material that no group names falls through to false. Single blocks are compared
        // with ==, while whole families are caught by lowercased suffix tests, so any material
        // whose name fits such a suffix matches without being listed. Example: WHITE_SHULKER_BOX
        // passes the shulker suffix test, SOUL_CAMPFIRE passes the campfire test, and STONE
        // reaches the final false.
        @Override
        public boolean apply(Material m) {
            if (m == Material.FURNACE || m == Material.BLAST_FURNACE || m == Material.SMOKER) return true;
            if (m == Material.BARREL || m == Material.DISPENSER || m == Material.DROPPER || m == Material.HOPPER)
                return true;
            // SHULKER_BOX is compared exactly because the suffix test needs the leading
            // underscore, which the plain box's name lacks, while every colored box such as
            // RED_SHULKER_BOX carries it. NOTE_BLOCK is grouped here because a click changes its
            // pitch, which counts as changing state.
            if (m == Material.CHEST || m == Material.TRAPPED_CHEST || m == Material.NOTE_BLOCK || m == Material.SHULKER_BOX || m.name().toLowerCase().endsWith("_SHULKER_BOX".toLowerCase()))
                return true;
            // The ANVIL suffix has no underscore, so ANVIL, CHIPPED_ANVIL and DAMAGED_ANVIL all
            // match. CAKE and CANDLE_CAKE are listed because a click eats from them and changes
            // the block.
            if (m == Material.CAKE || m == Material.CANDLE_CAKE || m == Material.BREWING_STAND || m == Material.JUKEBOX || m.name().toLowerCase().endsWith("ANVIL".toLowerCase()))
                return true;
            // CAMPFIRE and SOUL_CAMPFIRE both end in CAMPFIRE, so one suffix test covers both
            // kinds.
            if (m.name().toLowerCase().endsWith("CAMPFIRE".toLowerCase()) || m == Material.RESPAWN_ANCHOR || m == Material.DAYLIGHT_DETECTOR || m == Material.LIGHT)
                return true;
            if (m == Material.BEE_NEST || m == Material.BEEHIVE || m == Material.BEACON || m == Material.LODESTONE || m == Material.TURTLE_EGG)
                return true;
            // Plants from which a click picks berries are grouped with the bell and the dragon
            // egg, which also react to a plain click.
            if (m == Material.SWEET_BERRY_BUSH || m == Material.DRAGON_EGG || m == Material.BELL || m == Material.GLOW_BERRIES || m == Material.CAVE_VINES || m == Material.CAVE_VINES_PLANT)
                return true;
            return false;
        }

    };
    /**
     * True when one argument is an axe and the other is a log, wood, stem or hyphae block, in
     * either order. Example: (IRON_AXE, OAK_LOG) and (OAK_LOG, IRON_AXE) are true, while
     * (IRON_AXE, OAK_PLANKS) is false. Pickaxes never match, since PICKAXE does not end in _AXE.
     */
    public static final BiFunction<Material, Material, Boolean> WOOD_CHECKER = (m1, m2) -> {
        // The suffix list covers tree trunks and nether stems, in both log and bark-only form.
        // Example: (NETHERITE_AXE, WARPED_HYPHAE) is true, and STRIPPED_OAK_LOG also ends in _LOG,
        // so an already stripped log still matches.
        if (m1.name().toLowerCase().endsWith("_AXE".toLowerCase()) && (m2.name().toLowerCase().endsWith("_HYPHAE".toLowerCase()) || m2.name().toLowerCase().endsWith("_STEM".toLowerCase()) || m2.name().toLowerCase().endsWith("_LOG".toLowerCase()) || m2.name().toLowerCase().endsWith("_WOOD".toLowerCase())))
            return true;
        if (m2.name().toLowerCase().endsWith("_AXE".toLowerCase()) && (m1.name().toLowerCase().endsWith("_HYPHAE".toLowerCase()) || m1.name().toLowerCase().endsWith("_STEM".toLowerCase()) || m1.name().toLowerCase().endsWith("_LOG".toLowerCase()) || m1.name().toLowerCase().endsWith("_WOOD".toLowerCase())))
            return true;
        return false;
    };
    /**
     * Every bed color ends in _BED.
     */
    public static final Predicate<Material> BEDS = m -> m.name().toLowerCase().endsWith("_BED".toLowerCase());
    /**
     * The empty pot and every POTTED_ plant count.
     */
    public static final Predicate<Material> FLOWER_POTS = m -> m == Material.FLOWER_POT || m.name().toLowerCase().startsWith("POTTED_".toLowerCase());

    /**
     * Runs in two stages that share the try block below. First, a right click on a sign with the
     * colored plot header may claim the named plot for the player; most outcomes of that stage
     * return, but an owned plot, a left click, a reached type limit or a successful claim carry
     * on. Second, the clicked block's location picks one of three rule sets: no plot but an area,
     * no plot and no area, or inside a plot. Each rule set is a run of refusals that cancel and
     * return, so the first match wins and anything unmatched is allowed.
     */
    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Events another handler already cancelled are left alone.
        if (event.isCancelled()) return;
        Player p = event.getPlayer();
        // Clicks on air carry no block and are ignored.
        if (event.getClickedBlock() == null) return;
        // loc is the clicked block, not the player's position, so a player standing on unplotted
        // ground is judged by the plot of the block they touch, and after a claim the checks run
        // at the sign's own block.
        Location loc = event.getClickedBlock().getLocation();

        // Only the player's world is tested. Outside plot worlds neither stage runs and the click
        // is left untouched.
        if (Plots.config.isPlotWorld(p.getWorld())) {
            // Every check below runs inside this try. Any exception, for example from a plot or
            // property lookup that yields nothing, ends in the catch at the bottom. There the
            // click is refused unless the player holds plots.world.
            try {
                // getState() is read twice, once for the test and once for the cast, both from the
                // same block. Left clicks and physical actions on a plot sign skip the claim stage
                // and go straight to the location checks.
                if ((event.getClickedBlock().getState() instanceof Sign) && (event.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                    Sign sign = (Sign) event.getClickedBlock().getState();
                    // Only signs whose first line carries this colored header count here, compared
                    // ignoring case. The plain "[Plot]" a player types is matched in onSignCreated
                    // instead.
                    if (sign.getLine(0).equalsIgnoreCase(ChatColor.AQUA + "[" + ChatColor.YELLOW + "Plot" + ChatColor.AQUA + "]")) {
                        // Colors are stripped before the lookup, so the plot name on line two may
                        // be colored. The lookup is global, so the plot may belong to any world.
                        String plotName = ChatColor.stripColor(sign.getLine(1));
                        // An unknown name leaves plot null here; the getPlotType() call below then
                        // throws into the outer catch, which refuses the click for players without
                        // plots.world.
                        Plot plot = Filer.getPlotGlobal(plotName).orElse(null);

                        // check for unknown plot type
                        if (plot.getPlotType() == PlotType.UNKNOWN) {
                            p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.unknown_type"));
                            event.setCancelled(true);
                            return;
                        }

                        // check for public plot
                        if (plot.getPlotType().isPublic() || plot.getPlotType().isSandbox()) {
                            // Public and sandbox plots are never claimed through a sign; the
                            // cancel stops the sign click itself and the return skips the location
                            // checks.
                            p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.public_plots"));
                            event.setCancelled(true);
                            return;
                        }

                        // check if plot is empty
                        if (!plot.isOwned()) {
                            // check for permissions
                            if (p.hasPermission("plots.get")) {
                                // Two permissions are needed: plots.get, then the plot type's own
                                // permission.
                                if (p.hasPermission(plot.getPlotType().getPermission())) {
                                    // get max available!
                                    Stream<Plot> plots = Filer.getPlotsForPlayer_ONLY(p, plot.getPlotType(), plot.getWorld());
                                    // count() consumes the stream, so it cannot be reused after
                                    // this line. The limit is strict. With a maximum of 2 and two
                                    // plots of this type already held, 2 < 2 is false and
                                    // max_plots_for_type_reached is sent.
                                    if (plots.count() < plot.getPlotType().getMaxOwnablePlotCount()) {
                                        // A player holding an invalid plot in this world cannot
                                        // claim another one, even below the type limit.
                                        if (Filer.hasInvalidPlot(p, p.getWorld())) {
                                            // This refusal, like the later ones in the claim stage
                                            // that return, leaves the event uncancelled and skips
                                            // the location checks entirely, so the right click on
                                            // the sign goes ahead as if no check had run.
                                            p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.invalid_plot"));
                                            return;
                                        }
                                        // Pricing picks one of three claim paths: paid when the
                                        // price is above zero, the priced-at-zero path that config
                                        // may block, and, with pricing off, a free claim that
                                        // never reads the price. All three end with the same reset
                                        // and snapshot locks, setOwner, save and sign refresh.
                                        if (Plots.config.isPricingEnabled()) {
                                            // The price is read once, so the amount tested against
                                            // the balance is the amount charged below. Example: a
                                            // price of 150.0 against a balance of 100.0 stops at
                                            // the balance test with not_enough_money, and nothing
                                            // is charged.
                                            double price = plot.getPlotPrice();
                                            // Only a strictly positive price is charged. A price
                                            // of 0 or below takes the free path, which the config
                                            // can refuse outright.
                                            if (price > 0) {
                                                // we need money!
                                                if (!Plots.isVaultLoaded()) {
                                                    // A positive price cannot be charged without Vault,
                                                    // so the claim is refused rather than granted for
                                                    // free.
                                                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_vault"));
                                                    return;
                                                }

                                                // does the player have enough money?
                                                if (!Plots.ECO_hasEnough(p, price).getAsBoolean()) {
                                                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.not_enough_money", Plots.ECO_format(price).get()));
                                                    return;
                                                }

                                                // is the plot being reset?
                                                if (plot.isBeingReset()) {
                                                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_reset"));
                                                    return;
                                                }

                                                // is the plot being snapped?
                                                if (plot.isBeingSnapped()) {
                                                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_snapped"));
                                                    return;
                                                }

                                                // okay take money now
                                                if (!Plots.ECO_takeMoney(p, price).getAsBoolean()) {
                                                    // The charge reports its own result, separate from
                                                    // the balance test above; when it fails the player
                                                    // sees the same not_enough_money message and
                                                    // setOwner below never runs.
                                                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.not_enough_money", Plots.ECO_format(price).get()));
                                                    return;
                                                }

                                                // Owner is set only after the money was taken, and
                                                // all refusals above return before any charge. A
                                                // refused claim therefore never costs the player
                                                // anything.
                                                plot.setOwner(p);
                                                // The sign is refreshed only when the save
                                                // succeeded. A failed save leaves the sign as it was
                                                // and sends owner_set_fail.
                                                if (!Filer.savePlot(plot)) {
                                                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.owner_set_fail"));
                                                    return;
                                                }
                                                // A successful claim does not cancel or return. The
                                                // click then runs through the location checks below,
                                                // with loc still the sign's block.
                                                plot.updateSign();
                                            } else {
                                                // With pricing on, a plot without a positive price
                                                // can be blocked by config. The reset and snapshot
                                                // checks only run when it is not.
                                                if (Plots.config.arePlotsWithoutPriceBlocked()) {
                                                    // Example: pricing on, a price of 0 and blocking on
                                                    // give no_price here, and the event is left
                                                    // uncancelled.
                                                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_price"));
                                                    return;
                                                }

                                                // set owner for free

                                                // is the plot being reset?
                                                if (plot.isBeingReset()) {
                                                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_reset"));
                                                    return;
                                                }

                                                // is the plot being snapped?
                                                if (plot.isBeingSnapped()) {
                                                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_snapped"));
                                                    return;
                                                }

                                                // The priced-at-zero path keeps the paid path's
                                                // order of lock checks, setOwner, save and sign
                                                // refresh, only without a charge.
                                                plot.setOwner(p);
                                                if (!Filer.savePlot(plot)) {
                                                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.owner_set_fail"));
                                                    return;
                                                }
                                                plot.updateSign();
                                            }
                                        } else {
                                            // is the plot being reset?
                                            if (plot.isBeingReset()) {
                                                // Pricing off: the plot's price is never read, so
                                                // even a plot with a price set is claimed for
                                                // nothing here.
                                                p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_reset"));
                                                return;
                                            }

                                            // is the plot being snapped?
                                            if (plot.isBeingSnapped()) {
                                                p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_snapped"));
                                                return;
                                            }

                                            plot.setOwner(p);
                                            if (!Filer.savePlot(plot)) {
                                                p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.owner_set_fail"));
                                                return;
                                            }

                                            plot.updateSign();
                                        }
                                    } else {
                                        // A reached type limit only sends a message: there is no
                                        // cancel and no return, so the click continues into the
                                        // location checks at the sign's block.
                                        p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.max_plots_for_type_reached"));
                                    }
                                } else {
                                    // The plot type's toString fills in the message, telling the
                                    // player which type they lack permission for.
                                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_perm_for_plot", plot.getPlotType().toString()));
                                    return;
                                }
                            } else {
                                // plots.get is tested before the type permission, so a player
                                // without it gets no_permission whatever the plot's type.
                                p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_permission"));
                                return;
                            }
                        }
                    }
                }


                // Also reached after the claim stage: a click on the sign of an owned plot, a left
                // click or a successful claim all continue here, judged by the plot that contains
                // the clicked block rather than the plot the sign names.
                Plot plot = Filer.getPlot(loc).orElse(null);
                // area is null where no area covers the clicked block; the no-plot branch below
                // splits on that.
                Area area = Filer.getArea(loc);

                // With no plot at the block, plots.world holders skip every check in this branch,
                // and other players are sorted by whether an area covers the spot.
                if (plot == null) {
                    if (!p.hasPermission("plots.world")) {
                        if (area != null) {
                            Material m = event.getClickedBlock().getType();
                            // An unprotected world drops every check below, so with protection off
                            // any held item, buckets and flint and steel included, may be used on
                            // unplotted ground.
                            if (!Plots.config.shouldPlotWorldBeProtected(loc.getWorld())) return;

                            // The line above already returned for unprotected worlds. Doors,
                            // buttons, pressure plates and levers are therefore let through here
                            // only for holders of plots.interact. Everyone else goes on to the
                            // checks below.
                            if ((DOORS.apply(m) || INTERACTABLES.apply(m))
                                    && (!Plots.config.shouldPlotWorldBeProtected(loc.getWorld()) || p.hasPermission("plots.interact")))
                                return;

                            // Each check below tests both hands, since either hand can carry out
                            // the use. Holders of the area's manage permission skip them. In this
                            // branch the player is known to lack plots.world.
                            if ((p.getInventory().getItemInOffHand().getType() == Material.BONE_MEAL
                                    || p.getInventory().getItemInMainHand().getType() == Material.BONE_MEAL)
                                    && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                // Refusals in the location checks carry no Plots.getPrefix(),
                                // unlike the sign-stage and lock messages.
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            // Only an end portal block together with an ender eye in either hand
                            // is refused; an ender eye used on any other block passes this check.
                            if (event.getClickedBlock().getType() == Material.END_PORTAL
                                    && (p.getInventory().getItemInOffHand().getType() == Material.ENDER_EYE
                                    || p.getInventory().getItemInMainHand().getType() == Material.ENDER_EYE)
                                    && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            // The clicked block does not matter here: holding an item frame in
                            // either hand is enough to refuse any block click, since placing a
                            // frame starts with such a click.
                            if ((p.getInventory().getItemInOffHand().getType() == Material.ITEM_FRAME
                                    || p.getInventory().getItemInMainHand().getType() == Material.ITEM_FRAME)
                                    && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            // Only clicks on the bottom face count, so glow berries are stopped
                            // where they would hang from a block. Clicks on other faces pass this
                            // check.
                            if (event.getBlockFace() == BlockFace.DOWN
                                    && (p.getInventory().getItemInOffHand().getType() == Material.GLOW_BERRIES
                                    || p.getInventory().getItemInMainHand().getType() == Material.GLOW_BERRIES)
                                    && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            // As with plain item frames, any block click is refused while either
                            // hand holds a glow item frame.
                            if ((p.getInventory().getItemInOffHand().getType() == Material.GLOW_ITEM_FRAME
                                    || p.getInventory().getItemInMainHand().getType() == Material.GLOW_ITEM_FRAME)
                                    && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            // An axe on any WAXED_ block is refused. The name test matches every
                            // waxed copper variant without listing them.
                            if ((p.getInventory().getItemInOffHand().getType().name().toUpperCase()
                                    .endsWith("_AXE".toUpperCase())
                                    || p.getInventory().getItemInMainHand().getType().name().toUpperCase()
                                    .endsWith("_AXE".toUpperCase()))
                                    && event.getClickedBlock().getType().name().toUpperCase()
                                    .startsWith("WAXED_".toUpperCase())
                                    && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            // Honeycomb is refused on any block with COPPER in its name. The two
                            // ores are excluded because their names contain COPPER too.
                            if ((p.getInventory().getItemInOffHand().getType() == Material.HONEYCOMB
                                    || p.getInventory().getItemInMainHand().getType() == Material.HONEYCOMB)
                                    && event.getClickedBlock().getType().name().toUpperCase()
                                    .contains("COPPER".toUpperCase())
                                    && event.getClickedBlock().getType() != Material.COPPER_ORE
                                    && event.getClickedBlock().getType() != Material.DEEPSLATE_COPPER_ORE
                                    && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            // A powder snow bucket is refused on any block, while an empty bucket
                            // is refused only on the specific blocks named in the checks that
                            // follow.
                            if ((p.getInventory().getItemInOffHand().getType() == Material.POWDER_SNOW_BUCKET
                                    || p.getInventory().getItemInMainHand().getType() == Material.POWDER_SNOW_BUCKET)
                                    && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            // An empty bucket counts only when the clicked block is one named in
                            // these checks: the powder snow, water and lava cauldrons, and powder
                            // snow itself.
                            if ((p.getInventory().getItemInOffHand().getType() == Material.BUCKET
                                    || p.getInventory().getItemInMainHand().getType() == Material.BUCKET)
                                    && event.getClickedBlock().getType() == Material.POWDER_SNOW_CAULDRON
                                    && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            // A water bucket in either hand is refused on every block, whatever
                            // face is clicked.
                            if ((p.getInventory().getItemInOffHand().getType() == Material.WATER_BUCKET
                                    || p.getInventory().getItemInMainHand().getType() == Material.WATER_BUCKET)
                                    && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            if ((p.getInventory().getItemInOffHand().getType() == Material.BUCKET
                                    || p.getInventory().getItemInMainHand().getType() == Material.BUCKET)
                                    && event.getClickedBlock().getType() == Material.WATER_CAULDRON
                                    && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            // Example: DIAMOND_SHOVEL on GRASS_BLOCK is refused, while the same
                            // shovel on SAND passes, since only the four ground blocks listed
                            // count.
                            if ((p.getInventory().getItemInOffHand().getType().name().toLowerCase().endsWith("_SHOVEL".toLowerCase())
                                    || p.getInventory().getItemInMainHand().getType().name().toLowerCase().endsWith("_SHOVEL".toLowerCase()))
                                    && (event.getClickedBlock().getType() == Material.DIRT
                                    || event.getClickedBlock().getType() == Material.GRASS_BLOCK
                                    || event.getClickedBlock().getType() == Material.COARSE_DIRT
                                    || event.getClickedBlock().getType() == Material.ROOTED_DIRT)
                                    && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            // Same four ground blocks as the shovel check; a hoe on FARMLAND or on
                            // any other block passes here.
                            if ((p.getInventory().getItemInOffHand().getType().name().toLowerCase().endsWith("_HOE".toLowerCase())
                                    || p.getInventory().getItemInMainHand().getType().name().toLowerCase().endsWith("_HOE".toLowerCase()))
                                    && (event.getClickedBlock().getType() == Material.DIRT
                                    || event.getClickedBlock().getType() == Material.GRASS_BLOCK
                                    || event.getClickedBlock().getType() == Material.COARSE_DIRT
                                    || event.getClickedBlock().getType() == Material.ROOTED_DIRT)
                                    && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            // A spawn egg in either hand is refused only on a spawner; spawn eggs
                            // used on other blocks pass this check.
                            if (event.getClickedBlock().getType() == Material.SPAWNER
                                    && (p.getInventory().getItemInMainHand().getType().name().toLowerCase().endsWith("_SPAWN_EGG".toLowerCase())
                                    || p.getInventory().getItemInOffHand().getType().name().toLowerCase().endsWith("_SPAWN_EGG".toLowerCase()))
                                    && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            // Only the water cauldron counts; a glass bottle on any other block
                            // passes.
                            if ((p.getInventory().getItemInOffHand().getType() == Material.GLASS_BOTTLE
                                    || p.getInventory().getItemInMainHand().getType() == Material.GLASS_BOTTLE)
                                    && event.getClickedBlock().getType() == Material.WATER_CAULDRON
                                    && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            // Like the water bucket, a lava bucket is refused on every block.
                            if ((p.getInventory().getItemInOffHand().getType() == Material.LAVA_BUCKET
                                    || p.getInventory().getItemInMainHand().getType() == Material.LAVA_BUCKET)
                                    && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            if ((p.getInventory().getItemInOffHand().getType() == Material.BUCKET
                                    || p.getInventory().getItemInMainHand().getType() == Material.BUCKET)
                                    && event.getClickedBlock().getType() == Material.LAVA_CAULDRON
                                    && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            if ((p.getInventory().getItemInOffHand().getType() == Material.BUCKET
                                    || p.getInventory().getItemInMainHand().getType() == Material.BUCKET)
                                    && event.getClickedBlock().getType() == Material.POWDER_SNOW
                                    && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            if ((p.getInventory().getItemInOffHand().getType() == Material.AXOLOTL_BUCKET
                                    || p.getInventory().getItemInMainHand().getType() == Material.AXOLOTL_BUCKET)
                                    && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            // Catch-all for every filled bucket, reached only after the specific
                            // bucket checks above. A name ending in _BUCKET matches, the empty
                            // BUCKET and MILK_BUCKET excepted. Example: COD_BUCKET and
                            // TROPICAL_FISH_BUCKET are refused, while MILK_BUCKET passes.
                            if ((((p.getInventory().getItemInOffHand().getType().name().toUpperCase().endsWith("_BUCKET".toUpperCase()))
                                    && (p.getInventory().getItemInOffHand().getType() != Material.BUCKET)
                                    && (p.getInventory().getItemInOffHand().getType() != Material.MILK_BUCKET))
                                    || ((p.getInventory().getItemInMainHand().getType().name().toUpperCase().endsWith("_BUCKET".toUpperCase()))
                                    && (p.getInventory().getItemInMainHand().getType() != Material.BUCKET)
                                    && (p.getInventory().getItemInMainHand().getType() != Material.MILK_BUCKET)))
                                    && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            // Flint and steel on an unlit candle. Only CANDLE and names ending in
                            // _CANDLE reach the cast, so the cast to Candle holds. CANDLE_CAKE
                            // does not end in _CANDLE and is left to the CONTAINER check.
                            if ((p.getInventory().getItemInOffHand().getType() == Material.FLINT_AND_STEEL
                                    || p.getInventory().getItemInMainHand().getType() == Material.FLINT_AND_STEEL)
                                    && (event.getClickedBlock().getType() == Material.CANDLE || event.getClickedBlock().getType().name().toUpperCase().endsWith("_CANDLE".toUpperCase()))) {
                                // c is the candle's data before this click takes effect, so isLit
                                // tells whether flint and steel would light it.
                                Candle c = (Candle) event.getClickedBlock().getBlockData();
                                if (!c.isLit() && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                    p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                    event.setCancelled(true);
                                    return;
                                }
                            }

                            // Any click on a lit candle is refused, whatever is held, since it
                            // would put the candle out.
                            if (event.getClickedBlock().getType() == Material.CANDLE
                                    || event.getClickedBlock().getType().name().toUpperCase().endsWith("_CANDLE".toUpperCase())) {
                                Candle c = (Candle) event.getClickedBlock().getBlockData();
                                if (c.isLit() && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                    p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                    event.setCancelled(true);
                                    return;
                                }
                            }

                            // WOOD_CHECKER is called once per hand with the clicked block, which
                            // catches stripping logs, wood, stems and hyphae with an axe.
                            if ((WOOD_CHECKER.apply(p.getInventory().getItemInOffHand().getType(), event.getClickedBlock().getType())
                                    || WOOD_CHECKER.apply(p.getInventory().getItemInMainHand().getType(), event.getClickedBlock().getType()))
                                    && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                // Example: an IRON_AXE in the main hand on a BIRCH_LOG is refused,
                                // and so is an axe held only in the off hand while the main hand
                                // holds something else.
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            // Flint and steel on any other block is refused here. The candle check
                            // above already handled unlit candles.
                            if ((p.getInventory().getItemInOffHand().getType() == Material.FLINT_AND_STEEL
                                    || p.getInventory().getItemInMainHand().getType() == Material.FLINT_AND_STEEL)
                                    && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            // A PHYSICAL action on FARMLAND is a trample. It is refused without
                            // the world or area permission.
                            if (event.getAction() == Action.PHYSICAL && event.getClickedBlock().getType() == Material.FARMLAND) {
                                // In this branch the player is already known to lack plots.world,
                                // so the area's manage permission alone decides whether a trample
                                // goes ahead.
                                if (!p.hasPermission("plots.world") && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                    p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                    event.setCancelled(true);
                                    return;
                                }
                            }

                            // Containers and flower pots come last, so every held-item check above
                            // gets the first say on these blocks.
                            if ((CONTAINER.apply(m) || FLOWER_POTS.apply(m))
                                    && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                // Example: a click with an empty hand on a BARREL or on
                                // POTTED_CACTUS reaches this check and is refused without the area
                                // permission.
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }
                        } else {
                            // The checks below cover the same items and blocks as the area branch,
                            // in a slightly different order. Each refuses with the same message,
                            // so the order only decides which check fires first.
                            Material m = event.getClickedBlock().getType();
                            if (!Plots.config.shouldPlotWorldBeProtected(loc.getWorld())) return;

                            // As in an area, plots.interact lets only doors, buttons, pressure
                            // plates and levers through. Everyone else goes on to the checks below.
                            if ((DOORS.apply(m) || INTERACTABLES.apply(m))
                                    && (!Plots.config.shouldPlotWorldBeProtected(loc.getWorld()) || p.hasPermission("plots.interact")))
                                return;

                            // This branch is reached only by players without plots.world. Each
                            // check that tests that permission refuses whenever its item or block
                            // matches.
                            if ((p.getInventory().getItemInOffHand().getType() == Material.BONE_MEAL
                                    || p.getInventory().getItemInMainHand().getType() == Material.BONE_MEAL)
                                    && !p.hasPermission("plots.world")) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            if (event.getClickedBlock().getType() == Material.END_PORTAL
                                    && (p.getInventory().getItemInOffHand().getType() == Material.ENDER_EYE
                                    || p.getInventory().getItemInMainHand().getType() == Material.ENDER_EYE)
                                    && !p.hasPermission("plots.world")) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            if ((p.getInventory().getItemInOffHand().getType() == Material.ITEM_FRAME
                                    || p.getInventory().getItemInMainHand().getType() == Material.ITEM_FRAME)
                                    && !p.hasPermission("plots.world")) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            if (event.getBlockFace() == BlockFace.DOWN
                                    && (p.getInventory().getItemInOffHand().getType() == Material.GLOW_BERRIES
                                    || p.getInventory().getItemInMainHand().getType() == Material.GLOW_BERRIES)
                                    && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            if ((p.getInventory().getItemInOffHand().getType() == Material.GLOW_ITEM_FRAME
                                    || p.getInventory().getItemInMainHand().getType() == Material.GLOW_ITEM_FRAME)
                                    && !p.hasPermission("plots.world")) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            if ((p.getInventory().getItemInOffHand().getType().name().toUpperCase()
                                    .endsWith("_AXE".toUpperCase())
                                    || p.getInventory().getItemInMainHand().getType().name().toUpperCase()
                                    .endsWith("_AXE".toUpperCase()))
                                    && event.getClickedBlock().getType().name().toUpperCase()
                                    .startsWith("WAXED_".toUpperCase())
                                    && !p.hasPermission("plots.world")) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            if ((p.getInventory().getItemInOffHand().getType() == Material.HONEYCOMB
                                    || p.getInventory().getItemInMainHand().getType() == Material.HONEYCOMB)
                                    && event.getClickedBlock().getType().name().toUpperCase()
                                    .contains("COPPER".toUpperCase())
                                    && event.getClickedBlock().getType() != Material.COPPER_ORE
                                    && event.getClickedBlock().getType() != Material.DEEPSLATE_COPPER_ORE
                                    && !p.hasPermission("plots.world")) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            if ((p.getInventory().getItemInOffHand().getType() == Material.POWDER_SNOW_BUCKET
                                    || p.getInventory().getItemInMainHand().getType() == Material.POWDER_SNOW_BUCKET)
                                    && !p.hasPermission("plots.world")) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            if ((p.getInventory().getItemInOffHand().getType() == Material.BUCKET
                                    || p.getInventory().getItemInMainHand().getType() == Material.BUCKET)
                                    && event.getClickedBlock().getType() == Material.POWDER_SNOW_CAULDRON
                                    && !p.hasPermission("plots.world")) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            if ((p.getInventory().getItemInOffHand().getType().name().toLowerCase().endsWith("_SHOVEL".toLowerCase())
                                    || p.getInventory().getItemInMainHand().getType().name().toLowerCase().endsWith("_SHOVEL".toLowerCase()))
                                    && (event.getClickedBlock().getType() == Material.DIRT
                                    || event.getClickedBlock().getType() == Material.GRASS_BLOCK
                                    || event.getClickedBlock().getType() == Material.COARSE_DIRT
                                    || event.getClickedBlock().getType() == Material.ROOTED_DIRT)
                                    && !p.hasPermission("plots.world")) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            if ((p.getInventory().getItemInOffHand().getType().name().toLowerCase().endsWith("_HOE".toLowerCase())
                                    || p.getInventory().getItemInMainHand().getType().name().toLowerCase().endsWith("_HOE".toLowerCase()))
                                    && (event.getClickedBlock().getType() == Material.DIRT
                                    || event.getClickedBlock().getType() == Material.GRASS_BLOCK
                                    || event.getClickedBlock().getType() == Material.COARSE_DIRT
                                    || event.getClickedBlock().getType() == Material.ROOTED_DIRT)
                                    && !p.hasPermission("plots.world")) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            if ((p.getInventory().getItemInOffHand().getType() == Material.BUCKET
                                    || p.getInventory().getItemInMainHand().getType() == Material.BUCKET)
                                    && event.getClickedBlock().getType() == Material.POWDER_SNOW
                                    && !p.hasPermission("plots.world")) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            if ((p.getInventory().getItemInOffHand().getType() == Material.WATER_BUCKET
                                    || p.getInventory().getItemInMainHand().getType() == Material.WATER_BUCKET)
                                    && !p.hasPermission("plots.world")) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            if ((p.getInventory().getItemInOffHand().getType() == Material.BUCKET
                                    || p.getInventory().getItemInMainHand().getType() == Material.BUCKET)
                                    && event.getClickedBlock().getType() == Material.WATER_CAULDRON
                                    && !p.hasPermission("plots.world")) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            if ((p.getInventory().getItemInOffHand().getType() == Material.GLASS_BOTTLE
                                    || p.getInventory().getItemInMainHand().getType() == Material.GLASS_BOTTLE)
                                    && event.getClickedBlock().getType() == Material.WATER_CAULDRON
                                    && !p.hasPermission("plots.world")) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            if ((p.getInventory().getItemInOffHand().getType() == Material.LAVA_BUCKET
                                    || p.getInventory().getItemInMainHand().getType() == Material.LAVA_BUCKET)
                                    && !p.hasPermission("plots.world")) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            if ((p.getInventory().getItemInOffHand().getType() == Material.BUCKET
                                    || p.getInventory().getItemInMainHand().getType() == Material.BUCKET)
                                    && event.getClickedBlock().getType() == Material.LAVA_CAULDRON
                                    && !p.hasPermission("plots.world")) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            if ((p.getInventory().getItemInOffHand().getType() == Material.AXOLOTL_BUCKET
                                    || p.getInventory().getItemInMainHand().getType() == Material.AXOLOTL_BUCKET)
                                    && !p.hasPermission("plots.world")) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            if ((((p.getInventory().getItemInOffHand().getType().name().toUpperCase().endsWith("_BUCKET".toUpperCase()))
                                    && (p.getInventory().getItemInOffHand().getType() != Material.BUCKET)
                                    && (p.getInventory().getItemInOffHand().getType() != Material.MILK_BUCKET))
                                    || ((p.getInventory().getItemInMainHand().getType().name().toUpperCase().endsWith("_BUCKET".toUpperCase()))
                                    && (p.getInventory().getItemInMainHand().getType() != Material.BUCKET)
                                    && (p.getInventory().getItemInMainHand().getType() != Material.MILK_BUCKET)))
                                    && !p.hasPermission("plots.world")) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            if ((p.getInventory().getItemInOffHand().getType() == Material.FLINT_AND_STEEL
                                    || p.getInventory().getItemInMainHand().getType() == Material.FLINT_AND_STEEL)
                                    && (event.getClickedBlock().getType() == Material.CANDLE || event.getClickedBlock().getType().name().toUpperCase().endsWith("_CANDLE".toUpperCase()))) {
                                Candle c = (Candle) event.getClickedBlock().getBlockData();
                                if (!c.isLit() && !p.hasPermission("plots.world")) {
                                    p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                    event.setCancelled(true);
                                    return;
                                }
                            }

                            if (event.getClickedBlock().getType() == Material.CANDLE
                                    || event.getClickedBlock().getType().name().toUpperCase().endsWith("_CANDLE".toUpperCase())) {
                                Candle c = (Candle) event.getClickedBlock().getBlockData();
                                if (c.isLit() && !p.hasPermission("plots.world")) {
                                    p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                    event.setCancelled(true);
                                    return;
                                }
                            }

                            if (event.getClickedBlock().getType() == Material.SPAWNER
                                    && (p.getInventory().getItemInMainHand().getType().name().toLowerCase().endsWith("_SPAWN_EGG".toLowerCase())
                                    || p.getInventory().getItemInOffHand().getType().name().toLowerCase().endsWith("_SPAWN_EGG".toLowerCase()))
                                    && !p.hasPermission("plots.world")) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            if ((p.getInventory().getItemInOffHand().getType() == Material.FLINT_AND_STEEL
                                    || p.getInventory().getItemInMainHand().getType() == Material.FLINT_AND_STEEL)
                                    && !p.hasPermission("plots.world")) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            // The player lacks plots.world in this branch, so every trample on
                            // unplotted ground outside areas is refused.
                            if (event.getAction() == Action.PHYSICAL && event.getClickedBlock().getType() == Material.FARMLAND) {
                                if (!p.hasPermission("plots.world")) {
                                    p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                    event.setCancelled(true);
                                    return;
                                }
                            }

                            if ((WOOD_CHECKER.apply(p.getInventory().getItemInOffHand().getType(), event.getClickedBlock().getType())
                                    || WOOD_CHECKER.apply(p.getInventory().getItemInMainHand().getType(), event.getClickedBlock().getType()))
                                    && !p.hasPermission("plots.world")) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }

                            if ((CONTAINER.apply(m) || FLOWER_POTS.apply(m))
                                    && !p.hasPermission("plots.world")) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }
                        }
                    }
                } else {
                    // Unlike onBreak and onPlace, this does not return. The event stays cancelled
                    // even when a later check returns early, because nothing below clears the
                    // cancellation.
                    if (plot.getPlotType() == PlotType.UNKNOWN && !p.hasPermission("plots.world")) {
                        p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.unknown_type"));
                        event.setCancelled(true);
                    }

                    // is the plot being reset?
                    if (plot.isBeingReset()) {
                        // The reset and snapshot locks stop everyone, owners, members and
                        // plots.world holders included, and they run before the EVERYONE_BUILD and
                        // sandbox exemptions.
                        p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_reset"));
                        event.setCancelled(true);
                        return;
                    }

                    // is the plot being snapped?
                    if (plot.isBeingSnapped()) {
                        p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_snapped"));
                        event.setCancelled(true);
                        return;
                    }

                    // EVERYONE_BUILD or a sandbox plot allows every click, before owner or member
                    // status is even looked at.
                    if (plot.getProperty(PropertyType.EVERYONE_BUILD).get().isAllowed() || plot.getPlotType().isSandbox()) {
                        return;
                    }

                    // Owners and members may do anything. orElse(null) makes the comparison false
                    // for an unowned plot.
                    if (p.getUniqueId().equals(plot.getOwnerUID().orElse(null)) || plot.isMember(p)) {
                        return;
                    }

                    // m is only needed past the owner check, since owners and members never reach
                    // the block tests.
                    Material m = event.getClickedBlock().getType();

                    // These property exemptions apply only to non-members. Each one opens a single
                    // class of block: containers and pots, doors and switches, or beds.
                    if ((CONTAINER.apply(m) || FLOWER_POTS.apply(m))
                            && plot.getProperty(PropertyType.CONTAINER_INTERACTION).get().isAllowed()) {
                        // Example: a stranger right-clicking a CHEST while CONTAINER_INTERACTION
                        // is allowed returns here uncancelled, even with a lava bucket in hand,
                        // because the item checks come later.
                        return;
                    }

                    if ((DOORS.apply(m) || INTERACTABLES.apply(m))
                            && plot.getProperty(PropertyType.INTERACTION).get().isAllowed()) {
                        // Doors, trapdoors, buttons, pressure plates and levers all share the one
                        // INTERACTION property.
                        return;
                    }

                    if (BEDS.apply(m)
                            && plot.getProperty(PropertyType.BED_INTERACTION).get().isAllowed()) {
                        return;
                    }

                    // This gate decides who besides owners, members and the property exemptions
                    // above may go on. When ADMIN_OVERRIDE is denied, the player needs both
                    // plots.world and the area's manage permission. Otherwise plots.admin alone is
                    // enough. Example: a stranger with plots.admin on a plot whose override is not
                    // denied passes here. The same stranger with only plots.world is refused.
                    if (!p.hasPermission(plot.getProperty(PropertyType.ADMIN_OVERRIDE).get().isDenied() ? "plots.world" : "plots.admin")
                            || (plot.getProperty(PropertyType.ADMIN_OVERRIDE).get().isDenied()
                            && !p.hasPermission(Permissions.getAreaManagePermission(area)))) {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                        return;
                    }

                    // Only players who passed the gate above reach these checks. Most of them
                    // still refuse a plots.admin holder who has neither plots.world nor the area's
                    // manage permission. So the gate admits the click, and these checks narrow
                    // which item uses follow.
                    if ((p.getInventory().getItemInOffHand().getType() == Material.BONE_MEAL
                            || p.getInventory().getItemInMainHand().getType() == Material.BONE_MEAL)
                            && (!p.hasPermission(Permissions.getAreaManagePermission(area))
                            && !p.hasPermission("plots.world"))) {
                        // Example: a player who passed the gate with plots.admin, but holds
                        // neither plots.world nor the area permission, is refused bone meal here;
                        // either of those permissions lets it through.
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                        return;
                    }

                    if (event.getClickedBlock().getType() == Material.END_PORTAL
                            && (p.getInventory().getItemInOffHand().getType() == Material.ENDER_EYE
                            || p.getInventory().getItemInMainHand().getType() == Material.ENDER_EYE)
                            && !p.hasPermission(Permissions.getAreaManagePermission(area))
                            && !p.hasPermission("plots.world")) {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                        return;
                    }

                    if ((p.getInventory().getItemInOffHand().getType() == Material.ITEM_FRAME
                            || p.getInventory().getItemInMainHand().getType() == Material.ITEM_FRAME)
                            && (!p.hasPermission(Permissions.getAreaManagePermission(area))
                            && !p.hasPermission("plots.world"))) {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                        return;
                    }

                    if (event.getBlockFace() == BlockFace.DOWN
                            && (p.getInventory().getItemInOffHand().getType() == Material.GLOW_BERRIES
                            || p.getInventory().getItemInMainHand().getType() == Material.GLOW_BERRIES)
                            && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                        // Unlike its neighbours this check tests only the area's manage
                        // permission, so plots.world alone does not let glow berries be hung from
                        // a block here.
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                        return;
                    }

                    if ((p.getInventory().getItemInOffHand().getType() == Material.GLOW_ITEM_FRAME
                            || p.getInventory().getItemInMainHand().getType() == Material.GLOW_ITEM_FRAME)
                            && (!p.hasPermission(Permissions.getAreaManagePermission(area))
                            && !p.hasPermission("plots.world"))) {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                        return;
                    }


                    if ((p.getInventory().getItemInOffHand().getType().name().toUpperCase()
                            .endsWith("_AXE".toUpperCase())
                            || p.getInventory().getItemInMainHand().getType().name().toUpperCase()
                            .endsWith("_AXE".toUpperCase()))
                            && event.getClickedBlock().getType().name().toUpperCase()
                            .startsWith("WAXED_".toUpperCase())
                            && !p.hasPermission(Permissions.getAreaManagePermission(area))
                            && !p.hasPermission("plots.world")) {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                        return;
                    }

                    if ((p.getInventory().getItemInOffHand().getType() == Material.HONEYCOMB
                            || p.getInventory().getItemInMainHand().getType() == Material.HONEYCOMB)
                            && event.getClickedBlock().getType().name().toUpperCase()
                            .contains("COPPER".toUpperCase())
                            && event.getClickedBlock().getType() != Material.COPPER_ORE
                            && event.getClickedBlock().getType() != Material.DEEPSLATE_COPPER_ORE
                            && (!p.hasPermission(Permissions.getAreaManagePermission(area))
                            && !p.hasPermission("plots.world"))) {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                        return;
                    }

                    if ((p.getInventory().getItemInOffHand().getType() == Material.POWDER_SNOW_BUCKET
                            || p.getInventory().getItemInMainHand().getType() == Material.POWDER_SNOW_BUCKET)
                            && (!p.hasPermission(Permissions.getAreaManagePermission(area))
                            && !p.hasPermission("plots.world"))) {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                        return;
                    }

                    // An empty bucket is again refused only on the named blocks, and only for a
                    // player lacking both plots.world and the area permission.
                    if ((p.getInventory().getItemInOffHand().getType() == Material.BUCKET
                            || p.getInventory().getItemInMainHand().getType() == Material.BUCKET)
                            && event.getClickedBlock().getType() == Material.POWDER_SNOW_CAULDRON
                            && (!p.hasPermission(Permissions.getAreaManagePermission(area))
                            && !p.hasPermission("plots.world"))) {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                        return;
                    }

                    if (event.getClickedBlock().getType() == Material.SPAWNER
                            && (p.getInventory().getItemInMainHand().getType().name().toLowerCase().endsWith("_SPAWN_EGG".toLowerCase())
                            || p.getInventory().getItemInOffHand().getType().name().toLowerCase().endsWith("_SPAWN_EGG".toLowerCase()))
                            && (!p.hasPermission(Permissions.getAreaManagePermission(area))
                            && !p.hasPermission("plots.world"))) {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                        return;
                    }

                    if ((p.getInventory().getItemInOffHand().getType().name().toLowerCase().endsWith("_SHOVEL".toLowerCase())
                            || p.getInventory().getItemInMainHand().getType().name().toLowerCase().endsWith("_SHOVEL".toLowerCase()))
                            && (event.getClickedBlock().getType() == Material.DIRT
                            || event.getClickedBlock().getType() == Material.GRASS_BLOCK
                            || event.getClickedBlock().getType() == Material.COARSE_DIRT
                            || event.getClickedBlock().getType() == Material.ROOTED_DIRT)
                            && (!p.hasPermission(Permissions.getAreaManagePermission(area))
                            && !p.hasPermission("plots.world"))) {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                        return;
                    }

                    if ((p.getInventory().getItemInOffHand().getType().name().toLowerCase().endsWith("_HOE".toLowerCase())
                            || p.getInventory().getItemInMainHand().getType().name().toLowerCase().endsWith("_HOE".toLowerCase()))
                            && (event.getClickedBlock().getType() == Material.DIRT
                            || event.getClickedBlock().getType() == Material.GRASS_BLOCK
                            || event.getClickedBlock().getType() == Material.COARSE_DIRT
                            || event.getClickedBlock().getType() == Material.ROOTED_DIRT)
                            && (!p.hasPermission(Permissions.getAreaManagePermission(area))
                            && !p.hasPermission("plots.world"))) {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                        return;
                    }

                    if ((p.getInventory().getItemInOffHand().getType() == Material.WATER_BUCKET
                            || p.getInventory().getItemInMainHand().getType() == Material.WATER_BUCKET)
                            && (!p.hasPermission(Permissions.getAreaManagePermission(area))
                            && !p.hasPermission("plots.world"))) {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                        return;
                    }

                    if ((p.getInventory().getItemInOffHand().getType() == Material.BUCKET
                            || p.getInventory().getItemInMainHand().getType() == Material.BUCKET)
                            && event.getClickedBlock().getType() == Material.WATER_CAULDRON
                            && (!p.hasPermission(Permissions.getAreaManagePermission(area))
                            && !p.hasPermission("plots.world"))) {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                        return;
                    }

                    if ((p.getInventory().getItemInOffHand().getType() == Material.GLASS_BOTTLE
                            || p.getInventory().getItemInMainHand().getType() == Material.GLASS_BOTTLE)
                            && event.getClickedBlock().getType() == Material.WATER_CAULDRON
                            && (!p.hasPermission(Permissions.getAreaManagePermission(area))
                            && !p.hasPermission("plots.world"))) {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                        return;
                    }

                    if ((p.getInventory().getItemInOffHand().getType() == Material.LAVA_BUCKET
                            || p.getInventory().getItemInMainHand().getType() == Material.LAVA_BUCKET)
                            && (!p.hasPermission(Permissions.getAreaManagePermission(area))
                            && !p.hasPermission("plots.world"))) {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                        return;
                    }

                    if ((p.getInventory().getItemInOffHand().getType() == Material.BUCKET
                            || p.getInventory().getItemInMainHand().getType() == Material.BUCKET)
                            && event.getClickedBlock().getType() == Material.LAVA_CAULDRON
                            && (!p.hasPermission(Permissions.getAreaManagePermission(area))
                            && !p.hasPermission("plots.world"))) {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                        return;
                    }

                    if ((p.getInventory().getItemInOffHand().getType() == Material.BUCKET
                            || p.getInventory().getItemInMainHand().getType() == Material.BUCKET)
                            && event.getClickedBlock().getType() == Material.POWDER_SNOW
                            && (!p.hasPermission(Permissions.getAreaManagePermission(area))
                            && !p.hasPermission("plots.world"))) {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                        return;
                    }

                    if ((p.getInventory().getItemInOffHand().getType() == Material.AXOLOTL_BUCKET
                            || p.getInventory().getItemInMainHand().getType() == Material.AXOLOTL_BUCKET)
                            && (!p.hasPermission(Permissions.getAreaManagePermission(area))
                            && !p.hasPermission("plots.world"))) {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                        return;
                    }

                    // Same catch-all for filled buckets as in the unplotted branches, here applied
                    // only to players lacking both plots.world and the area permission.
                    if ((((p.getInventory().getItemInOffHand().getType().name().toUpperCase().endsWith("_BUCKET".toUpperCase()))
                            && (p.getInventory().getItemInOffHand().getType() != Material.BUCKET)
                            && (p.getInventory().getItemInOffHand().getType() != Material.MILK_BUCKET))
                            || ((p.getInventory().getItemInMainHand().getType().name().toUpperCase().endsWith("_BUCKET".toUpperCase()))
                            && (p.getInventory().getItemInMainHand().getType() != Material.BUCKET)
                            && (p.getInventory().getItemInMainHand().getType() != Material.MILK_BUCKET)))
                            && (!p.hasPermission(Permissions.getAreaManagePermission(area))
                            && !p.hasPermission("plots.world"))) {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                        return;
                    }

                    if ((p.getInventory().getItemInOffHand().getType() == Material.FLINT_AND_STEEL
                            || p.getInventory().getItemInMainHand().getType() == Material.FLINT_AND_STEEL)
                            && (event.getClickedBlock().getType() == Material.CANDLE || event.getClickedBlock().getType().name().toUpperCase().endsWith("_CANDLE".toUpperCase()))) {
                        Candle c = (Candle) event.getClickedBlock().getBlockData();
                        if (!c.isLit() && !p.hasPermission(Permissions.getAreaManagePermission(area)) && !p.hasPermission("plots.world")) {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                            return;
                        }
                    }

                    if (event.getClickedBlock().getType() == Material.CANDLE
                            || event.getClickedBlock().getType().name().toUpperCase().endsWith("_CANDLE".toUpperCase())) {
                        Candle c = (Candle) event.getClickedBlock().getBlockData();
                        if (c.isLit() && !p.hasPermission(Permissions.getAreaManagePermission(area)) && !p.hasPermission("plots.world")) {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                            return;
                        }
                    }

                    if ((WOOD_CHECKER.apply(p.getInventory().getItemInOffHand().getType(), event.getClickedBlock().getType())
                            || WOOD_CHECKER.apply(p.getInventory().getItemInMainHand().getType(), event.getClickedBlock().getType()))
                            && (!p.hasPermission(Permissions.getAreaManagePermission(area))
                            && !p.hasPermission("plots.world"))) {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                        return;
                    }

                    if ((p.getInventory().getItemInOffHand().getType() == Material.FLINT_AND_STEEL
                            || p.getInventory().getItemInMainHand().getType() == Material.FLINT_AND_STEEL)
                            && (!p.hasPermission(Permissions.getAreaManagePermission(area))
                            && !p.hasPermission("plots.world"))) {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                        return;
                    }

                    if (event.getAction() == Action.PHYSICAL && event.getClickedBlock().getType() == Material.FARMLAND) {
                        if (!p.hasPermission("plots.world") && !p.hasPermission(Permissions.getAreaManagePermission(area))) {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                            return;
                        }
                    }

                    if ((CONTAINER.apply(m) || FLOWER_POTS.apply(m))
                            && (!p.hasPermission(Permissions.getAreaManagePermission(area))
                            && !p.hasPermission("plots.world"))) {
                        // Last check: containers and pots are refused to a player who got past the
                        // gate with plots.admin alone; anything still unmatched here is allowed.
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                        return;
                    }
                }
            } catch (Throwable t) {
                // Catches Throwable, not only Exception, so even an Error from the checks above
                // refuses the click. Holders of plots.world are the only players let through on
                // failure, and they get no message.
                if (!p.hasPermission("plots.world")) {
                    // The handler ends after the catch, so no return is needed; a plots.world
                    // holder's click keeps whatever cancellation was set before the failure.
                    p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                    event.setCancelled(true);
                }
            }
        }
    }

    /**
     * Stops growth from crossing a plot border, using the growing block and the location of its
     * new state. Only growth that leaves its X/Z column is judged; growth between two unplotted
     * spots is ignored, and everything else needs both ends in the same unlocked plot.
     */
    @EventHandler
    public void onGrow(BlockGrowEvent event) {
        Block src = event.getBlock();
        BlockState trg = event.getNewState();

        if (Plots.config.isPlotWorld(src.getWorld())) {
            // Growth that stays in the same X/Z column, like a stalk getting taller or a crop
            // advancing in place, skips the plot checks. Example: a block at x=10, z=5 growing
            // from y=64 to y=65 is never cancelled here.
            if (src.getLocation().equals(trg.getLocation())
                    || (src.getLocation().getBlockX() == trg.getLocation().getBlockX()
                    && src.getLocation().getBlockZ() == trg.getLocation().getBlockZ())) return;

            // Both ends are looked up, so growth into a plot from outside is caught as well as
            // growth out of one.
            Plot splot = Filer.getPlot(src.getLocation()).orElse(null);
            Plot tplot = Filer.getPlot(trg.getLocation()).orElse(null);

            // Growth entirely outside plots is not this handler's concern.
            if (splot == null && tplot == null) return;
            // Growth from a plot into unplotted ground, or the other way, is cancelled. Nothing
            // crosses a plot border.
            if (splot != null && tplot == null) {
                event.setCancelled(true);

            } else if (splot == null && tplot != null) {
                event.setCancelled(true);

            } else if (splot != null && tplot != null) {
                // Plots are matched by name, ignoring case. Growth inside one plot goes ahead only
                // while neither end is being reset or snapped.
                if (splot.getPlotName().equalsIgnoreCase(tplot.getPlotName())
                        && !splot.isBeingReset() && !tplot.isBeingReset()
                        && !splot.isBeingSnapped() && !tplot.isBeingSnapped())  return;
                // Different plots, or one plot locked at either end, end here. Example: a block
                // growing sideways from plot A into plot B is cancelled, and so is growth inside A
                // while A is being reset.
                event.setCancelled(true);
            }
        }
    }

    /**
     * Same border rule for liquid flow: source and target must lie in the same plot, or both
     * outside plots.
     */
    @EventHandler
    public void onFromTo(BlockFromToEvent event) {
        // from is the flowing block and to is where the liquid would go.
        Block from = event.getBlock();
        Block to = event.getToBlock();

        // The plot-world test uses the target block's world.
        if (Plots.config.isPlotWorld(to.getWorld())) {

            Plot fromPlot = Filer.getPlot(from.getLocation()).orElse(null);
            Plot toPlot = Filer.getPlot(to.getLocation()).orElse(null);

            // Flow between two unplotted blocks is left alone, with no protection setting
            // consulted.
            if (fromPlot == null && toPlot == null) return;
            if (fromPlot != null && toPlot == null) {
                event.setCancelled(true);

            } else if (fromPlot == null && toPlot != null) {
                event.setCancelled(true);

            } else if (fromPlot != null && toPlot != null) {
                // Both ends in the same plot, matched by name ignoring case, and not locked by a
                // reset or snapshot.
                if (fromPlot.getPlotName().equalsIgnoreCase(toPlot.getPlotName())
                        && !fromPlot.isBeingReset() && !toPlot.isBeingReset()
                        && !fromPlot.isBeingSnapped() && !toPlot.isBeingSnapped()) return;
                // Example: water flowing from plot A into plot B, or within A while A is being
                // snapped, is stopped.
                event.setCancelled(true);
            }
        }
    }

    /**
     * Same border rule for spreading blocks. The spreading source's plot is compared with the plot
     * of the new state's location.
     */
    @EventHandler
    public void onSpread(BlockSpreadEvent event) {
        // The source is the block doing the spreading; the new state's location is where the
        // spread would land.
        Block src = event.getSource();
        BlockState trg = event.getNewState();

        if (Plots.config.isPlotWorld(src.getWorld())) {
            Plot splot = Filer.getPlot(src.getLocation()).orElse(null);
            Plot tplot = Filer.getPlot(trg.getLocation()).orElse(null);

            if (splot == null && tplot == null) return;
            if (splot != null && tplot == null) {
                event.setCancelled(true);

            } else if (splot == null && tplot != null) {
                event.setCancelled(true);

            } else if (splot != null && tplot != null) {
                if (splot.getPlotName().equalsIgnoreCase(tplot.getPlotName())
                        && !splot.isBeingReset() && !tplot.isBeingReset()
                        && !splot.isBeingSnapped() && !tplot.isBeingSnapped()) return;
                // Example: fire spreading from plot A onto unplotted ground is stopped at the
                // border, and so is spread inside A while A is locked.
                event.setCancelled(true);
            }
        }
    }

    /**
     * Trims structure growth, such as a tree from a sapling, to the plot where it starts. Growth
     * starting in a plot is cancelled by a lock or a denied GROW_TREES, and otherwise loses every
     * block outside that plot; growth starting outside plots loses every block that would land
     * inside one. Blocks are dropped by removing them from the event's list, so the rest of the
     * structure still grows.
     */
    @EventHandler
    public void onStructureGrow(StructureGrowEvent event) {
        // The removals below rely on blocks being the event's own list, so that taking an entry
        // out also takes it out of the growth.
        List<BlockState> blocks = event.getBlocks();
        // loc is the structure's origin; its plot decides the rules for every block of the
        // structure.
        Location loc = event.getLocation();

        if (Plots.config.isPlotWorld(loc.getWorld())) {
            Filer.getPlot(loc).ifPresentOrElse(plot -> {
                // is the plot being reset?
                if (plot.isBeingReset()) {
                    event.setCancelled(true);
                    return;
                }

                // is the plot being snapped?
                if (plot.isBeingSnapped()) {
                    event.setCancelled(true);
                    return;
                }

                // filter leaves the Optional empty unless the property is denied, so a missing
                // property counts as not denied and the growth is trimmed rather than cancelled.
                plot.getProperty(PropertyType.GROW_TREES).filter(con -> con.isDenied()).ifPresentOrElse(con -> {
                    event.setCancelled(true);
                }, () -> {
                    // The loop runs over an array copy because entries are removed from the live
                    // list inside it.
                    for (BlockState state : blocks.toArray(new BlockState[0])) {
                        Filer.getPlot(state.getLocation()).ifPresentOrElse(p -> {
                            // Plots are compared with equals here. Example: a tree at the edge of
                            // its plot keeps its trunk and inner leaves, while leaves reaching
                            // unplotted ground or a neighbouring plot are removed.
                            if (!p.equals(plot)) {
                                blocks.remove(state);
                            }
                        }, () -> {
                            blocks.remove(state);
                        });
                    }
                });
            }, () -> {
                // Starting outside plots, only blocks that would land in some plot are removed;
                // ifPresent leaves blocks on unplotted ground in the growth.
                for (BlockState state : blocks.toArray(new BlockState[0])) {
                    Filer.getPlot(state.getLocation()).ifPresent(plot -> {
                        blocks.remove(state);
                    });
                }
            });
        }
    }

    /**
     * Judges clicks at an exact spot on an entity, by the plot and area at the entity's location.
     * On unplotted ground in a protected world, players without plots.world need the area's manage
     * permission and are refused outside areas. In a plot the locks come first, sandbox plots
     * admit everyone, and otherwise ENTITY_INTERACTION decides, with the area permission as the
     * only fallback.
     */
    @EventHandler
    public void onInteractAtEntity(PlayerInteractAtEntityEvent event) {
        Player p = event.getPlayer();
        Entity e = event.getRightClicked();
        if (Plots.config.isPlotWorld(e.getWorld())) {
            Plot plot = Filer.getPlot(e.getLocation()).orElse(null);
            Area area = Filer.getArea(e.getLocation());
            if (plot == null) {
                // Unplotted ground in an unprotected world is open to everyone.
                if (!Plots.config.shouldPlotWorldBeProtected(e.getWorld())) return;
                // plots.world holders pass unplotted ground with no further check.
                if (!p.hasPermission("plots.world")) {
                    if (area != null) {
                        if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                            return;
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                        return;
                    }
                }
            } else {
                // Message and cancel without return. The event stays cancelled even if a later
                // check returns early.
                if (plot.getPlotType() == PlotType.UNKNOWN && !p.hasPermission("plots.world")) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.unknown_type"));
                    event.setCancelled(true);
                }

                // is the plot being reset?
                if (plot.isBeingReset()) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_reset"));
                    event.setCancelled(true);
                    return;
                }

                // is the plot being snapped?
                if (plot.isBeingSnapped()) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_snapped"));
                    event.setCancelled(true);
                    return;
                }

                // Sandbox plots allow entity interaction for everyone.
                if (plot.getPlotType().isSandbox()) return;

                // When the property refuses this player, only the area's manage permission lets
                // the click through. A plot outside any area refuses it.
                if (!plot.isAllowed(PropertyType.ENTITY_INTERACTION, p)) {
                    // A plot outside any area offers no fallback, so a refused ENTITY_INTERACTION
                    // cancels outright.
                    if (area != null) {
                        if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                            return;
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Only the weather switch matters; the event is left alone while weather stays enabled or in
     * worlds that are no plot worlds.
     */
    @EventHandler
    public void onWeatherChange(WeatherChangeEvent event) {
        if (Plots.config.isPlotWorld(event.getWorld())) {
            // A change in either direction is cancelled, so the world keeps whatever weather it
            // had.
            if (Plots.config.isWeatherDisabled()) {
                event.setCancelled(true);
            }
        }
    }


    /**
     * The protection check comes first, so unprotected worlds never reach the plot-world test.
     */
    @EventHandler
    public void onAreaEffectCloudApply(AreaEffectCloudApplyEvent event) {
        if (!Plots.config.shouldPlotWorldBeProtected(event.getEntity().getWorld())) return;

        AreaEffectCloud cloud = event.getEntity();
        if (Plots.config.isPlotWorld(cloud.getWorld())) {
            // Removing an entity from this list keeps this application of the cloud off it; the
            // cloud itself stays.
            List<LivingEntity> list = event.getAffectedEntities();
            // Iterates over an array copy because entities are removed from the live list inside
            // the loop. An entity hit by several harmful effects is removed more than once, and
            // List.remove on an absent element just returns false.
            for (LivingEntity entity : list.toArray(new LivingEntity[0])) {
                // With no custom effects the inner loop never runs and nobody is removed from the
                // list.
                for (PotionEffect effect : cloud.getCustomEffects()) {
                    PotionEffectType type = effect.getType();

                    // Harmful effects. Players are shielded from them anywhere in a protected plot
                    // world, other living entities only while standing in a plot. Only the cloud's
                    // custom effects are examined here.
                    if (type == PotionEffectType.WITHER
                            || type == PotionEffectType.WEAKNESS
                            || type == PotionEffectType.UNLUCK
                            || type == PotionEffectType.SLOW_DIGGING
                            || type == PotionEffectType.SLOW
                            || type == PotionEffectType.POISON
                            || type == PotionEffectType.LEVITATION
                            || type == PotionEffectType.HUNGER
                            || type == PotionEffectType.HARM
                            || type == PotionEffectType.BLINDNESS) {
                        if (entity instanceof Player) {
                            list.remove(entity);
                        } else {
                            // A non-player standing outside every plot is still affected.
                            Filer.getPlot(entity.getLocation()).ifPresent(plot -> {
                                list.remove(entity);
                            });
                        }
                    }
                }
            }
        }
    }


    /**
     * Acts when a lingering potion lands, before its cloud can apply anything. Only the thrown
     * potion's effects are examined, and the plot at the cloud's location decides whether the
     * whole splash is cancelled.
     */
    @EventHandler
    public void onLingeringSplash(LingeringPotionSplashEvent event) {
        // The protection test reads the cloud's world, while the plot-world test below reads the
        // potion's.
        if (!Plots.config.shouldPlotWorldBeProtected(event.getAreaEffectCloud().getWorld())) return;

        ThrownPotion potion = event.getEntity();
        if (Plots.config.isPlotWorld(potion.getWorld())) {
            AreaEffectCloud cloud = event.getAreaEffectCloud();
            for (PotionEffect effect : potion.getEffects()) {
                PotionEffectType type = effect.getType();
                if (type == PotionEffectType.WITHER
                        || type == PotionEffectType.WEAKNESS
                        || type == PotionEffectType.UNLUCK
                        || type == PotionEffectType.SLOW_DIGGING
                        || type == PotionEffectType.SLOW
                        || type == PotionEffectType.POISON
                        || type == PotionEffectType.LEVITATION
                        || type == PotionEffectType.HUNGER
                        || type == PotionEffectType.HARM
                        || type == PotionEffectType.BLINDNESS) {

                    // A harmful lingering potion landing in a plot is cancelled as a whole, so no
                    // cloud forms there. Outside plots the cloud forms, and onAreaEffectCloudApply
                    // filters whom it hits.
                    Filer.getPlot(cloud.getLocation()).ifPresent(plot -> {
                        // Any plot at the cloud's spot triggers the cancel; which plot it is does
                        // not matter.
                        event.setCancelled(true);
                    });

                    // One harmful effect is enough, so the remaining effects are skipped once
                    // cancelled.
                    if (event.isCancelled()) break;
                }
            }
        }
    }

    /**
     * Unlike the lingering case, a plain splash is never cancelled; each harmful effect only
     * zeroes the intensity for protected entities, so the rest of the splash still hits.
     */
    @EventHandler
    public void onSplash(PotionSplashEvent event) {
        if (!Plots.config.shouldPlotWorldBeProtected(event.getEntity().getWorld())) return;

        ThrownPotion potion = event.getPotion();
        if (Plots.config.isPlotWorld(potion.getWorld())) {
            // The collection is only read, never changed, so no copy is taken before looping.
            Collection<LivingEntity> list = event.getAffectedEntities();
            for (LivingEntity entity : list) {
                for (PotionEffect effect : potion.getEffects()) {
                    PotionEffectType type = effect.getType();
                    if (type == PotionEffectType.WITHER
                            || type == PotionEffectType.WEAKNESS
                            || type == PotionEffectType.UNLUCK
                            || type == PotionEffectType.SLOW_DIGGING
                            || type == PotionEffectType.SLOW
                            || type == PotionEffectType.POISON
                            || type == PotionEffectType.LEVITATION
                            || type == PotionEffectType.HUNGER
                            || type == PotionEffectType.HARM
                            || type == PotionEffectType.BLINDNESS) {
                        if (entity instanceof Player) {
                            // The splash still happens, but intensity 0 keeps the effect off this
                            // entity. The affected collection itself is left unchanged.
                            event.setIntensity(entity, 0);
                        } else {
                            // A non-player outside every plot keeps its intensity and is affected.
                            Filer.getPlot(entity.getLocation()).ifPresent(plot -> {
                                event.setIntensity(entity, 0);
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Governs three natural changes: water freezing to ice, ice of any kind turning into air, and
     * snow forming on air. Each is judged by the plot at the changing block, and the freeze and
     * snowfall cases may also upgrade the new block, so this handler rewrites the new state as
     * well as cancelling.
     */
    @EventHandler
    public void onBlockForm(BlockFormEvent event) {
        Block b = event.getBlock();
        if (Plots.config.isPlotWorld(b.getWorld())) {
            // plot is null on unplotted ground.
            Plot plot = Filer.getPlot(b.getLocation()).orElse(null);

            // Water freezing to ice. Inside a plot, WATER_TO_ICE and the reset and snapshot locks
            // decide. Allowed freezes, inside plots or outside, may turn into packed or blue ice.
            if (b.getType() == Material.WATER && event.getNewState().getType() == Material.ICE) {
                // A fresh Random is made per event; nothing random is shared between events.
                Random rand = new Random();
                if (plot != null) {
                    // is the plot being reset?
                    if (plot.isBeingReset()) {
                        event.setCancelled(true);
                        return;
                    }

                    // is the plot being snapped?
                    if (plot.isBeingSnapped()) {
                        event.setCancelled(true);
                        return;
                    }

                    // isAllowed is called with a null player, since no one causes this change.
                    if (!plot.isAllowed(PropertyType.WATER_TO_ICE, null)) {
                        event.setCancelled(true);
                    } else {
                        // nextInt(n) == 0 has a 1 in n chance, and nextInt throws for n below 1,
                        // so the configured chance must be at least 1. Example: n = 20 with blue
                        // ice enabled gives 2.5% blue ice, 2.5% packed ice and 95% plain ice.
                        if (rand.nextInt(Plots.config.getPackedIceChance()) == 0) {
                            // When blue ice is enabled, nextBoolean splits the rare case evenly
                            // between blue and packed ice; with it disabled every hit becomes
                            // packed ice.
                            if (Plots.config.isBlueIceEnabled() && rand.nextBoolean()) {
                                event.getNewState().setType(Material.BLUE_ICE);
                            } else {
                                event.getNewState().setType(Material.PACKED_ICE);
                            }
                        }
                    }
                } else {
                    // Outside plots no lock or property is consulted, only the chance.
                    if (rand.nextInt(Plots.config.getPackedIceChance()) == 0) {
                        if (Plots.config.isBlueIceEnabled() && rand.nextBoolean()) {
                            event.getNewState().setType(Material.BLUE_ICE);
                        } else {
                            event.getNewState().setType(Material.PACKED_ICE);
                        }
                    }
                }
            } else if ((b.getType() == Material.ICE || b.getType() == Material.PACKED_ICE || b.getType() == Material.BLUE_ICE)
                    && event.getNewState().getType() == Material.AIR) {
                // Ice, packed ice or blue ice turning into air is governed by ICE_TO_WATER alone;
                // no lock is checked in this branch.
                if (!plot.isAllowed(PropertyType.ICE_TO_WATER, null)) {
                    event.setCancelled(true);
                }
            } else if (b.getType() == Material.AIR && event.getNewState().getType() == Material.SNOW) {
                Random rand = new Random();
                if (plot != null) {
                    // is the plot being reset?
                    if (plot.isBeingReset()) {
                        event.setCancelled(true);
                        return;
                    }

                    // is the plot being snapped?
                    if (plot.isBeingSnapped()) {
                        event.setCancelled(true);
                        return;
                    }

                    if (!plot.isAllowed(PropertyType.FALLING_SNOW, null)) {
                        event.setCancelled(true);
                    } else {
                        // Example: with getSnowBlockChance() at 10, nextInt(10) hits 0 one time in
                        // ten, so about one allowed snowfall in ten places a full SNOW_BLOCK
                        // instead of a snow layer.
                        if (rand.nextInt(Plots.config.getSnowBlockChance()) == 0) {
                            event.getNewState().setType(Material.SNOW_BLOCK);
                        }
                    }
                } else {
                    if (rand.nextInt(Plots.config.getSnowBlockChance()) == 0) {
                        event.getNewState().setType(Material.SNOW_BLOCK);
                    }
                }
            }
        }
    }

    /**
     * Guards taking a book from a lectern, judged at the lectern's location. Public plots admit
     * owners, members, plots.world holders and the area's managers, subject to ADMIN_OVERRIDE;
     * other plots admit everyone under EVERYONE_BUILD and otherwise only plots.world holders or
     * the area's managers.
     */
    @EventHandler
    public void onLecternBookTake(PlayerTakeLecternBookEvent event) {
        Player p = event.getPlayer();
        Lectern l = event.getLectern();

        // No lectern means nothing to protect, so the event is left alone.
        if (l == null) return;

        if (Plots.config.isPlotWorld(l.getWorld())) {
            Plot plot = Filer.getPlot(l.getLocation()).orElse(null);
            Area area = Filer.getArea(l.getLocation());

            if (plot != null) {
                // Message and cancel without return, so the later checks still run and may send
                // further messages.
                if (plot.getPlotType() == PlotType.UNKNOWN && !p.hasPermission("plots.world")) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.unknown_type"));
                    event.setCancelled(true);
                }

                // is the plot being reset?
                if (plot.isBeingReset()) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_reset"));
                    event.setCancelled(true);
                    return;
                }

                // is the plot being snapped?
                if (plot.isBeingSnapped()) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_snapped"));
                    event.setCancelled(true);
                    return;
                }

                // Sandbox plots allow taking books from anyone.
                if (plot.getPlotType().isSandbox()) return;

                // Public plot: players without plots.world must be owner, member, or hold the
                // area's manage permission. A plot outside any area refuses them.
                if (plot.getPlotType().isPublic()) {
                    // plots.world holders skip to the ADMIN_OVERRIDE test in the else-if below.
                    if (!p.hasPermission("plots.world")) {
                        if (!p.getUniqueId().equals(plot.getOwnerUID().orElse(null)) && !plot.isMember(p)) {
                            if (area != null) {
                                if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                    p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                    event.setCancelled(true);
                                    return;
                                }
                            } else {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }
                        }
                    } else if (plot.getProperty(PropertyType.ADMIN_OVERRIDE).get().isAllowed()
                            && !p.hasPermission("plots.admin") && !p.getUniqueId().equals(plot.getOwnerUID().orElse(null))
                            && !plot.isMember(p)) {
                        // Both outcomes of the area test refuse, so a plots.world holder caught by
                        // this condition is refused whether or not they hold the area's manage
                        // permission.
                        if (area != null) {
                            if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            } else {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }
                        } else {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                            return;
                        }
                    }
                } else {
                    // Non-public plot: EVERYONE_BUILD allows anyone. Otherwise only plots.world or
                    // the area's manage permission let the book be taken.
                    if (plot.getProperty(PropertyType.EVERYONE_BUILD).get().isAllowed()) return;

                    // Owners and members get no exemption in this branch; taking the book needs
                    // plots.world or the area's manage permission.
                    if (!p.hasPermission("plots.world")) {
                        if (area != null) {
                            if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }
                        } else {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                            return;
                        }
                    }
                }
            } else {
                // Unplotted ground: nothing is checked in an unprotected world. Otherwise
                // plots.world, or the area's manage permission where there is an area, is
                // required.
                if (!Plots.config.shouldPlotWorldBeProtected(l.getWorld())) return;
                if (!p.hasPermission("plots.world")) {
                    if (area != null) {
                        if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                            return;
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Judges fishing by the plot and area at the player. Refusals here cancel without returning,
     * so one cast can collect more than one message.
     */
    @EventHandler
    public void onFishing(PlayerFishEvent event) {
        Player p = event.getPlayer();
        if (Plots.config.isPlotWorld(p.getWorld())) {
            // The plot is looked up at the player's own position, not where the hook lands.
            Plot plot = Filer.getPlot(p.getLocation()).orElse(null);
            Area area = Filer.getArea(p.getLocation());

            if (plot != null) {
                if (plot.getPlotType() == PlotType.UNKNOWN && !p.hasPermission("plots.world")) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.unknown_type"));
                    event.setCancelled(true);
                }

                // is the plot being reset?
                if (plot.isBeingReset()) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_reset"));
                    event.setCancelled(true);
                    return;
                }

                // is the plot being snapped?
                if (plot.isBeingSnapped()) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_snapped"));
                    event.setCancelled(true);
                    return;
                }

                // Sandbox plots allow fishing for anyone.
                if (plot.getPlotType().isSandbox()) return;

                // Only public plots test ownership and membership here; non-public plots fall
                // straight through to the EVERYONE_BUILD and ADMIN_OVERRIDE tests below.
                if (plot.getPlotType().isPublic()) {
                    if (!p.hasPermission("plots.world")) {
                        if (!p.getUniqueId().equals(plot.getOwnerUID().orElse(null)) && !plot.isMember(p)) {
                            if (area != null) {
                                if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                    p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                    event.setCancelled(true);
                                }
                            } else {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                            }
                        }
                    }
                }

                // EVERYONE_BUILD allows fishing even after the public-plot branch above cancelled.
                // A cancellation already set stays set.
                if (plot.getProperty(PropertyType.EVERYONE_BUILD).get().isAllowed()) return;

                // Example: on a non-public plot whose ADMIN_OVERRIDE is denied, a stranger meets
                // no refusal at all and may fish; with it allowed, the stranger is refused unless
                // holding plots.admin.
                if (plot.getProperty(PropertyType.ADMIN_OVERRIDE).get().isAllowed()
                        && !p.hasPermission("plots.admin") && !p.getUniqueId().equals(plot.getOwnerUID().orElse(null))
                        && !plot.isMember(p)) {
                    if (area != null) {
                        if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                        } else {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                    }
                }
            } else {
                if (!Plots.config.shouldPlotWorldBeProtected(p.getWorld())) return;
                if (!p.hasPermission("plots.world")) {
                    if (area != null) {
                        if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                    }
                }
            }
        }
    }

    /**
     * Cancels a piston push when any moved block would end up in a different plot from the piston,
     * or would cross between a plot and unplotted ground. The loop breaks on the first mismatch,
     * so one bad block cancels the whole push.
     */
    @EventHandler
    public void onPistonPush(BlockPistonExtendEvent event) {
        Location source = event.getBlock().getLocation();
        BlockFace dir = event.getDirection();
        if (Plots.config.isPlotWorld(source.getWorld())) {
            // plot is the piston block's own plot, null on unplotted ground.
            Plot plot = Filer.getPlot(source).orElse(null);

            // Location.add(Location) needs both locations in one world; the offset is built in the
            // piston's world, the world the moved blocks are in.
            for (final Block b : event.getBlocks()) {
                // Each moved block is checked at its destination, one step along the push
                // direction. Example: a block at (5, 64, 7) pushed EAST, modX = 1, lands at (6,
                // 64, 7). getLocation() gives a fresh Location, so the add does not touch the
                // block.
                final Plot plot2 = Filer.getPlot(b.getLocation().add(new Location(source.getWorld(), dir.getModX(), dir.getModY(), dir.getModZ()))).orElse(null);
                // The piston's plot must match the destination plot of every moved block. Pushing
                // into or out of a plot, or from one plot into another, cancels the whole
                // extension. With no blocks to move, the loop does nothing and the extension goes
                // ahead.
                if (plot == null && plot2 != null) {
                    event.setCancelled(true);
                    break;
                }
                if (plot != null && plot2 == null) {
                    event.setCancelled(true);
                    break;
                }
                if (plot != null && plot2 != null) {
                    // Plots are compared with equals here, not by name as in onGrow and onFromTo.
                    if (!plot.equals(plot2)) {
                        event.setCancelled(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sticky pulls are judged by where the pulled blocks stand now, against the piston's plot,
     * with the same three mismatch cases as the push.
     */
    @EventHandler
    public void onPistonPull(BlockPistonRetractEvent event) {
        Location source = event.getBlock().getLocation();
        if (Plots.config.isPlotWorld(source.getWorld())) {
            // Only sticky retractions move blocks, so non-sticky ones are not checked.
            if (event.isSticky()) {
                Plot plot = Filer.getPlot(source).orElse(null);
                for (final Block b : event.getBlocks()) {
                    // Pulled blocks are compared at their current position, which the retraction
                    // moves toward the piston.
                    final Plot plot2 = Filer.getPlot(b.getLocation()).orElse(null);
                    if (plot == null && plot2 != null) {
                        event.setCancelled(true);
                        break;
                    }
                    if (plot != null && plot2 == null) {
                        event.setCancelled(true);
                        break;
                    }
                    if (plot != null && plot2 != null) {
                        if (!plot.equals(plot2)) {
                            event.setCancelled(true);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Judges a player removing a hanging entity such as a painting or item frame, by the plot and
     * area where it hangs.
     */
    @EventHandler
    public void onHangingBreak(HangingBreakByEntityEvent event) {
        Entity remover = event.getRemover();
        Hanging hanging = event.getEntity();

        if (Plots.config.isPlotWorld(hanging.getWorld())) {
            // Only removal by a player is checked here. Any other remover passes this handler.
            if (remover instanceof Player p) {
                // Plot and area come from the hanging entity's location, not the player's.
                Plot plot = Filer.getPlot(hanging.getLocation()).orElse(null);
                Area area = Filer.getArea(hanging.getLocation());
                if (plot == null) {
                    if (!Plots.config.shouldPlotWorldBeProtected(hanging.getWorld())) return;
                    if (!p.hasPermission("plots.world")) {
                        if (area != null) {
                            if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }
                        } else {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                            return;
                        }
                    }
                } else {
                    if (plot.getPlotType() == PlotType.UNKNOWN && !p.hasPermission("plots.world")) {
                        p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.unknown_type"));
                        event.setCancelled(true);
                    }

                    // is the plot being reset?
                    if (plot.isBeingReset()) {
                        p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_reset"));
                        event.setCancelled(true);
                        return;
                    }

                    // is the plot being snapped?
                    if (plot.isBeingSnapped()) {
                        p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_snapped"));
                        event.setCancelled(true);
                        return;
                    }

                    // Sandbox plots let anyone break hanging entities.
                    if (plot.getPlotType().isSandbox()) return;

                    // EVERYONE_BUILD allows anyone to break hanging entities here, after the
                    // reset, snapshot and sandbox checks.
                    if (plot.getProperty(PropertyType.EVERYONE_BUILD).get().isAllowed()) return;

                    // Without plots.world, owners and members pass, and others need the area's
                    // manage permission. A plot outside any area refuses them.
                    if (!p.hasPermission("plots.world")) {
                        // Example: a member without plots.world breaking a painting passes; a
                        // stranger without it needs the area's manage permission and is refused on
                        // a plot outside any area.
                        if (!p.getUniqueId().equals(plot.getOwnerUID().orElse(null)) && !plot.isMember(p)) {
                            if (area != null) {
                                if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                    p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                    event.setCancelled(true);
                                }
                            } else {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                            }
                        }
                    } else if (plot.getProperty(PropertyType.ADMIN_OVERRIDE).get().isAllowed()
                            && !p.hasPermission("plots.admin") && !p.getUniqueId().equals(plot.getOwnerUID().orElse(null))
                            && !plot.isMember(p)) {
                        // The area's manage permission changes only which branch runs; both
                        // branches cancel.
                        if (area != null) {
                            if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                            } else {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                            }
                        } else {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * The priming entity's world picks whether the config applies.
     */
    @EventHandler
    public void onExplode(ExplosionPrimeEvent event) {
        if (Plots.config.isPlotWorld(event.getEntity().getWorld())) {
            // HARD_CANCEL stops the explosion before it happens. SOFT_CANCEL lets it go on and is
            // handled in the two handlers below.
            if (Plots.config.getExplosionMode() == ExplosionMode.HARD_CANCEL) {
                event.setCancelled(true);
            }
        }
    }

    /**
     * Bukkit dispatches by parameter type, so this onExplode overload receives the explosion
     * itself while the other receives its priming.
     */
    @EventHandler
    public void onExplode(EntityExplodeEvent event) {
        if (Plots.config.isPlotWorld(event.getEntity().getWorld())) {
            if (Plots.config.getExplosionMode() == ExplosionMode.SOFT_CANCEL) {
                // SOFT_CANCEL keeps the explosion but clears its block list, so no block is
                // destroyed. HARD_CANCEL is applied here too, so an explosion that reaches this
                // event is stopped as well.
                event.blockList().clear();
            } else if (Plots.config.getExplosionMode() == ExplosionMode.HARD_CANCEL) {
                event.setCancelled(true);
            }
        }
    }

    /**
     * Only explosion damage in SOFT_CANCEL mode is touched; every other cause, and every other
     * mode, passes.
     */
    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        Entity e = event.getEntity();
        if (Plots.config.isPlotWorld(e.getWorld())) {
            // In SOFT_CANCEL mode explosion damage to entities is cancelled too. Soft explosions
            // thus harm neither blocks nor entities in plot worlds.
            if (Plots.config.getExplosionMode() == ExplosionMode.SOFT_CANCEL) {
                DamageCause cause = event.getCause();
                if (cause == DamageCause.BLOCK_EXPLOSION || cause == DamageCause.ENTITY_EXPLOSION) {
                    event.setCancelled(true);
                }
            }
        }
    }

    /**
     * Judges melee hits by players. Hits on non-players are judged by the plot and area at the
     * target, with EVERYONE_BUILD and ENTITY_INTERACTION as open doors; hits on players depend
     * only on the PvP switch.
     */
    @EventHandler
    public void onAttack(EntityDamageByEntityEvent event) {
        Entity attacker = event.getDamager();
        Entity target = event.getEntity();
        if (Plots.config.isPlotWorld(target.getWorld())) {
            // Only hits dealt directly by a player are checked. Damage from projectiles or other
            // entities passes this handler.
            if (attacker instanceof Player p) {
                if (!(target instanceof Player)) {
                    Plot plot = Filer.getPlot(target.getLocation()).orElse(null);
                    Area area = Filer.getArea(target.getLocation());
                    // Unplotted ground: with protection off the hit goes ahead; otherwise
                    // plots.world, or the area's manage permission inside an area, is needed.
                    if (plot == null) {
                        // Unplotted ground in an unprotected world is open to everyone.
                        if (!Plots.config.shouldPlotWorldBeProtected(target.getWorld())) return;
                        if (!p.hasPermission("plots.world")) {
                            if (area != null) {
                                if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                    p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                    event.setCancelled(true);
                                    return;
                                }

                            } else {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                                return;
                            }
                        }
                    } else {
                        if (plot.getPlotType() == PlotType.UNKNOWN && !p.hasPermission("plots.world")) {
                            p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.unknown_type"));
                            event.setCancelled(true);
                        }

                        // is the plot being reset?
                        if (plot.isBeingReset()) {
                            p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_reset"));
                            event.setCancelled(true);
                            return;
                        }

                        // is the plot being snapped?
                        if (plot.isBeingSnapped()) {
                            p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_snapped"));
                            event.setCancelled(true);
                            return;
                        }

                        if (plot.getPlotType().isSandbox()) return;

                        if (plot.getProperty(PropertyType.EVERYONE_BUILD).get().isAllowed()) return;

                        // ENTITY_INTERACTION allows anyone to hit entities in this plot, just like
                        // EVERYONE_BUILD.
                        if (plot.getProperty(PropertyType.ENTITY_INTERACTION).get().isAllowed()) return;

                        // Example: a plots.world holder hitting a cow in a stranger's plot passes
                        // unless ADMIN_OVERRIDE is allowed and they lack plots.admin.
                        if (!p.hasPermission("plots.world")) {
                            if (!p.getUniqueId().equals(plot.getOwnerUID().orElse(null)) && !plot.isMember(p)) {
                                if (area != null) {
                                    if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                        event.setCancelled(true);
                                    }
                                } else {
                                    p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                    event.setCancelled(true);
                                }
                            }
                        } else if (plot.getProperty(PropertyType.ADMIN_OVERRIDE).get().isAllowed()
                                && !p.hasPermission("plots.admin") && !p.getUniqueId().equals(plot.getOwnerUID().orElse(null))
                                && !plot.isMember(p)) {
                            if (area != null) {
                                if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                    p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                    event.setCancelled(true);
                                } else {
                                    p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                    event.setCancelled(true);
                                }
                            } else {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                            }
                        }
                    }
                } else {
                    // With PvP disabled, player-on-player hits are cancelled anywhere in a plot
                    // world, whatever plot they happen in.
                    if (!Plots.config.isPvPEnabled()) {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                    }
                }
            }
        }
    }

    /**
     * Plain right clicks on entities. Clicks on players are never checked; other entities follow
     * the same plot rules as onAttack, with boats, minecarts, horses and donkeys exempt on
     * unplotted ground.
     */
    @EventHandler
    public void onInteract(PlayerInteractEntityEvent event) {
        Player causer = event.getPlayer();
        Entity clicked = event.getRightClicked();
        if (Plots.config.isPlotWorld(clicked.getWorld())) {
            // Right-clicking another player is never judged here.
            if (!(clicked instanceof Player)) {
                Plot plot = Filer.getPlot(clicked.getLocation()).orElse(null);
                Area area = Filer.getArea(clicked.getLocation());
                if (plot == null) {
                    if (!Plots.config.shouldPlotWorldBeProtected(clicked.getWorld())) return;
                    if (!causer.hasPermission("plots.world")) {
                        // On unplotted ground, boats, minecarts, horses and donkeys stay usable
                        // for everyone. Any other entity needs plots.world or the area's manage
                        // permission.
                        if (!(clicked instanceof Boat) && !(clicked instanceof Donkey)
                                && !(clicked instanceof Minecart) && !(clicked instanceof Horse)) {
                            // Example: a player without plots.world right-clicking a villager on
                            // unplotted ground inside an area needs its manage permission, while
                            // right-clicking a horse there passes.
                            if (area != null) {
                                if (!causer.hasPermission(Permissions.getAreaManagePermission(area))) {
                                    causer.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                    event.setCancelled(true);
                                }
                            } else {
                                causer.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                            }
                        }
                    }
                } else {
                    // This unknown-type message is sent without Plots.getPrefix(), unlike the same
                    // refusal in the other handlers.
                    if (plot.getPlotType() == PlotType.UNKNOWN && !causer.hasPermission("plots.world")) {
                        causer.sendMessage(ChatColor.RED + Translate.translate("plots.unknown_type"));
                        event.setCancelled(true);
                    }

                    // is the plot being reset?
                    if (plot.isBeingReset()) {
                        causer.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_reset"));
                        event.setCancelled(true);
                        return;
                    }

                    // is the plot being snapped?
                    if (plot.isBeingSnapped()) {
                        causer.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_snapped"));
                        event.setCancelled(true);
                        return;
                    }

                    // Sandbox plots allow entity interaction for everyone.
                    if (plot.getPlotType().isSandbox()) return;

                    if (plot.getProperty(PropertyType.EVERYONE_BUILD).get().isAllowed()) return;

                    // ENTITY_INTERACTION lets anyone interact with entities in this plot.
                    if (plot.getProperty(PropertyType.ENTITY_INTERACTION).get().isAllowed()) return;

                    if (!causer.hasPermission("plots.world")) {
                        if (!causer.getUniqueId().equals(plot.getOwnerUID().orElse(null)) && !plot.isMember(causer)) {
                            if (area != null) {
                                if (!causer.hasPermission(Permissions.getAreaManagePermission(area))) {
                                    causer.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                    event.setCancelled(true);
                                }
                            } else {
                                causer.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                            }
                        }
                    } else if (plot.getProperty(PropertyType.ADMIN_OVERRIDE).get().isAllowed()
                            && !causer.hasPermission("plots.admin") && !causer.getUniqueId().equals(plot.getOwnerUID().orElse(null))
                            && !plot.isMember(causer)) {
                        if (area != null) {
                            if (!causer.hasPermission(Permissions.getAreaManagePermission(area))) {
                                causer.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                            } else {
                                causer.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                            }
                        } else {
                            causer.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * With redstone enabled the handler returns after a single config read, before any world test.
     */
    @EventHandler
    public void onRedstoneActivity(BlockRedstoneEvent event) {
        if (Plots.config.isRedstoneDisabled()) {
            if (Plots.config.isPlotWorld(event.getBlock().getWorld())) {
                // The event cannot be cancelled, so the new current is forced to 0. Redstone in
                // plot worlds then stays unpowered while the setting is on.
                event.setNewCurrent(0);
            }
        }
    }

    /**
     * Applies plot entry rules to teleports. Only teleports whose target lies in a plot are
     * judged; leaving a plot, or teleporting between two unplotted spots, is never cancelled.
     */
    @EventHandler
    public void onTeleport(PlayerTeleportEvent event) {
        Player p = event.getPlayer();
        Location to = event.getTo();
        Location from = event.getFrom();

        // This handler does not test isPlotWorld first. Filer.getPlot decides for teleports in any
        // world.
        Plot fromPlot = Filer.getPlot(from).orElse(null);
        Plot toPlot = Filer.getPlot(to).orElse(null);

        if (fromPlot != null && toPlot != null) {
            // Teleporting into a different plot: the target's reset lock applies to everyone. A
            // denied ENTER_AND_TELEPORT keeps out everyone except members, the owner and
            // plots.world holders.
            if (!fromPlot.equals(toPlot)) {

                // is the plot being reset?
                if (toPlot.isBeingReset()) {
                    // A reset lock on the target stops even owners and plots.world holders; a
                    // snapshot lock is not checked for teleports.
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_reset"));
                    event.setCancelled(true);
                    return;
                }

                if (toPlot.getProperty(PropertyType.ENTER_AND_TELEPORT).get().isDenied() && !p.hasPermission("plots.world")
                        && !toPlot.isMember(p) && !p.getUniqueId().equals(toPlot.getOwnerUID().orElse(null))) {
                    // getOwnerName is an Optional. An unowned plot gets the message without an
                    // owner name.
                    if (toPlot.getOwnerName().isEmpty()) {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.teleport_locked_no_owner"));
                    } else {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.teleport_locked", toPlot.getOwnerName().get()));
                    }
                    event.setCancelled(true);
                }
            } else {
                // Same plot on both ends: a player inside a plot they may not enter is sent to the
                // plot's sign, or to the world spawn when no sign location is stored, and the
                // requested teleport is cancelled. p.teleport starts a new teleport, which runs
                // through this handler again with its own from and to.
                if (toPlot.getProperty(PropertyType.ENTER_AND_TELEPORT).get().isDenied() && !p.hasPermission("plots.world")
                        && !toPlot.isMember(p) && !p.getUniqueId().equals(toPlot.getOwnerUID().orElse(null))) {
                    if (toPlot.getOwnerName().isEmpty()) {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.teleport_locked_no_owner"));
                    } else {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.teleport_locked", toPlot.getOwnerName().get()));
                    }
                    if (toPlot.getSignLocation().isPresent()) {
                        p.teleport(toPlot.getSignLocation().get());
                    } else {
                        // p.getWorld() is the player's current world, whose spawn is used.
                        p.teleport(p.getWorld().getSpawnLocation());
                    }
                    event.setCancelled(true);
                }
            }
        } else if (fromPlot == null && toPlot != null) {

            // is the plot being reset?
            if (toPlot.isBeingReset()) {
                p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_reset"));
                event.setCancelled(true);
                return;
            }

            // Example: a stranger teleporting from unplotted ground into a plot whose
            // ENTER_AND_TELEPORT is denied is refused with the owner's name, or with the no-owner
            // message for an unowned plot.
            if (toPlot.getProperty(PropertyType.ENTER_AND_TELEPORT).get().isDenied() && !p.hasPermission("plots.world")
                    && !toPlot.isMember(p) && !p.getUniqueId().equals(toPlot.getOwnerUID().orElse(null))) {
                if (toPlot.getOwnerName().isEmpty()) {
                    p.sendMessage(ChatColor.RED + Translate.translate("plots.teleport_locked_no_owner"));
                } else {
                    p.sendMessage(ChatColor.RED + Translate.translate("plots.teleport_locked", toPlot.getOwnerName().get()));
                }
                event.setCancelled(true);
            }
        }
    }

    /**
     * Runs on every player movement, so each step repeats the flight test and, in plot worlds, two
     * plot lookups.
     */
    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Player p = event.getPlayer();
        Location to = event.getTo();
        Location from = event.getFrom();
        // Runs on every move. When enabled, flight is granted on entering a plot world. It is also
        // taken from any player outside one, whatever granted it. The getAllowFlight tests keep
        // the message from repeating on each move.
        if (Plots.config.isFlyEnabledInPlotWorlds()) {
            if (!p.getAllowFlight() && Plots.config.isPlotWorld(to.getWorld())) {
                p.setAllowFlight(true);
                p.sendMessage(ChatColor.GREEN + Translate.translate("plots.fly_on"));
            } else if (p.getAllowFlight() && !Plots.config.isPlotWorld(to.getWorld())) {
                p.setAllowFlight(false);
                p.sendMessage(ChatColor.YELLOW + Translate.translate("plots.fly_off"));
            }
        }
        // The plot checks test p.getWorld(), while the flight toggle above tests the world of to.
        if (Plots.config.isPlotWorld(p.getWorld())) {
            Plot fromPlot = Filer.getPlot(from).orElse(null);
            Plot toPlot = Filer.getPlot(to).orElse(null);
            if (fromPlot != null && toPlot != null) {
                // Moving into a different plot: the same reset lock and ENTER_AND_TELEPORT rules
                // as in onTeleport apply.
                if (!fromPlot.equals(toPlot)) {

                    // is the plot being reset?
                    if (toPlot.isBeingReset()) {
                        // Cancelling the move keeps the player out of a plot under reset, whatever
                        // their permissions.
                        p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_reset"));
                        event.setCancelled(true);
                        return;
                    }

                    if (toPlot.getProperty(PropertyType.ENTER_AND_TELEPORT).get().isDenied() && !p.hasPermission("plots.world")
                            && !toPlot.isMember(p) && !p.getUniqueId().equals(toPlot.getOwnerUID().orElse(null))) {
                        if (toPlot.getOwnerName().isEmpty()) {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.teleport_locked_no_owner"));
                        } else {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.teleport_locked", toPlot.getOwnerName().get()));
                        }
                        event.setCancelled(true);
                    }
                } else {
                    // Inside one plot this fires on the first move of a player who should not be
                    // there, for example after the property changed while they stood inside, and
                    // sends them to the sign or the spawn.
                    if (toPlot.getProperty(PropertyType.ENTER_AND_TELEPORT).get().isDenied() && !p.hasPermission("plots.world")
                            && !toPlot.isMember(p) && !p.getUniqueId().equals(toPlot.getOwnerUID().orElse(null))) {
                        if (toPlot.getOwnerName().isEmpty()) {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.teleport_locked_no_owner"));
                        } else {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.teleport_locked", toPlot.getOwnerName().get()));
                        }
                        if (toPlot.getSignLocation().isPresent()) {
                            p.teleport(toPlot.getSignLocation().get());
                        } else {
                            p.teleport(p.getWorld().getSpawnLocation());
                        }
                        event.setCancelled(true);
                    }
                }
            } else if (fromPlot == null && toPlot != null) {

                // is the plot being reset?
                if (toPlot.isBeingReset()) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_reset"));
                    event.setCancelled(true);
                    return;
                }

                if (toPlot.getProperty(PropertyType.ENTER_AND_TELEPORT).get().isDenied() && !p.hasPermission("plots.world")
                        && !toPlot.isMember(p) && !p.getUniqueId().equals(toPlot.getOwnerUID().orElse(null))) {
                    if (toPlot.getOwnerName().isEmpty()) {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.teleport_locked_no_owner"));
                    } else {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.teleport_locked", toPlot.getOwnerName().get()));
                    }
                    event.setCancelled(true);
                }
            }
        }
    }

    /**
     * True only for a sign with the plot header whose second line names a known plot.
     */
    private final boolean isPlotSign(Block b) {
        // The global plot lookup in getPlotForSign runs once for each candidate block.
        return getPlotForSign(b).isPresent();
    }


    /**
     * Checks origin plus up to five nearby locations, each kept only when a standing or wall sign
     * is found there. Null entries are filtered out before any block is read.
     */
    private final boolean checkForPlotSign(Location origin) {
        // A standing sign is looked for only directly above, where it would rest on the origin
        // block, and wall signs only on the four horizontal neighbours, where they could hang from
        // its sides. No spot below origin is checked.
        Location top = SignType.isStandingSign(origin.clone().add(0, 1, 0).getBlock()) ? origin.clone().add(0, 1, 0) : null;
        // Each location is cloned before add, because Location.add changes the instance it is
        // called on; without the clone origin itself would drift with every offset.
        Location side1 = SignType.isWallSign(origin.clone().add(1, 0, 0).getBlock()) ? origin.clone().add(1, 0, 0) : null;
        Location side2 = SignType.isWallSign(origin.clone().add(0, 0, 1).getBlock()) ? origin.clone().add(0, 0, 1) : null;
        Location side3 = SignType.isWallSign(origin.clone().add(-1, 0, 0).getBlock()) ? origin.clone().add(-1, 0, 0) : null;
        Location side4 = SignType.isWallSign(origin.clone().add(0, 0, -1).getBlock()) ? origin.clone().add(0, 0, -1) : null;

        // origin leads the array because the broken block may itself be the plot sign.
        Location[] set = new Location[]{origin, top, side1, side2, side3, side4};

        // anyMatch stops at the first plot sign found, so later candidates are not read.
        return StreamUtil.stream(set)
                .filter(loc -> loc != null)
                .map(Location::getBlock)
                .anyMatch(this::isPlotSign);
    }

    /**
     * Empty when the block is not a sign, the header differs, or no plot has that name. The header
     * is compared ignoring case, and the name is color-stripped as in onInteract.
     */
    private final Optional<Plot> getPlotForSign(Block b) {
        // The pattern variable binds the sign in one step; a block that is no sign falls through
        // to the empty result.
        if (b.getState() instanceof Sign sign) {
            if (sign.getLine(0).equalsIgnoreCase(ChatColor.AQUA + "[" + ChatColor.YELLOW + "Plot" + ChatColor.AQUA + "]")) {
                // An unknown name yields an empty result from the lookup, the same as a block that
                // is no sign.
                return Filer.getPlotGlobal(ChatColor.stripColor(sign.getLine(1)));
            }
        }
        return Optional.empty();
    }

    /**
     * Collects the plot behind every plot sign at the same candidate locations as
     * checkForPlotSign. Blocks that are no plot sign are dropped, so the stream may be empty.
     */
    private final Stream<Plot> getPlotsForAnySigns(Location origin) {
        // Uses the same candidate set as checkForPlotSign; the two must stay in step, or onBreak
        // could detect a sign it then fails to unlink.
        Location top = SignType.isStandingSign(origin.clone().add(0, 1, 0).getBlock()) ? origin.clone().add(0, 1, 0) : null;
        Location side1 = SignType.isWallSign(origin.clone().add(1, 0, 0).getBlock()) ? origin.clone().add(1, 0, 0) : null;
        Location side2 = SignType.isWallSign(origin.clone().add(0, 0, 1).getBlock()) ? origin.clone().add(0, 0, 1) : null;
        Location side3 = SignType.isWallSign(origin.clone().add(-1, 0, 0).getBlock()) ? origin.clone().add(-1, 0, 0) : null;
        Location side4 = SignType.isWallSign(origin.clone().add(0, 0, -1).getBlock()) ? origin.clone().add(0, 0, -1) : null;

        Location[] set = new Location[]{origin, top, side1, side2, side3, side4};

        // flatMap(Optional::stream) drops empty results and unwraps the rest. The stream is lazy,
        // so the blocks are read when the caller consumes it.
        return StreamUtil.stream(set)
                .filter(loc -> loc != null)
                .map(Location::getBlock)
                .map(this::getPlotForSign)
                .flatMap(Optional::stream);
    }

    /**
     * Judges block breaking by the plot and area at the broken block. A plot sign at or beside the
     * block is handled first; then the usual cases follow, unplotted ground or a plot with its
     * type, locks, sandbox, EVERYONE_BUILD and ownership rules.
     */
    @EventHandler
    public void onBreak(BlockBreakEvent event) {
        Player p = event.getPlayer();
        Location loc = event.getBlock().getLocation();
        if (Plots.config.isPlotWorld(loc.getWorld())) {
            Plot plot = Filer.getPlot(loc).orElse(null);
            Area area = Filer.getArea(loc);

            // A plot sign needs plots.remove to break. With it, each linked plot loses its sign
            // location, saved at once, and the sign block is broken naturally. This runs before the protection
            // checks below, so the sign is detached even when one of them then cancels the break.
            if (checkForPlotSign(loc)) {
                // Without plots.remove the break is refused outright, before any protection check,
                // even on the player's own plot.
                if (!p.hasPermission("plots.remove")) {
                    p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                    event.setCancelled(true);
                    return;
                }
                // Each plot named by a nearby sign is unlinked. Its stored sign location may be
                // this block, a neighbour, or a sign elsewhere, and that block is broken too.
                getPlotsForAnySigns(loc).forEach(pl -> {
                    pl.getSignLocation().ifPresent(l -> l.getBlock().breakNaturally());
                    // The sign location is cleared before the save, so the saved plot no longer
                    // points to the sign.
                    pl.setSignLocation(null);
                    Filer.savePlot(pl);
                    // One sign_removed message is sent per unlinked plot, naming it.
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.sign_removed", pl.getPlotName()));
                });
            }

            if (plot == null) {
                // On unplotted ground in an unprotected world anyone may break blocks.
                if (!Plots.config.shouldPlotWorldBeProtected(loc.getWorld())) return;

                if (!p.hasPermission("plots.world")) {
                    if (area != null) {
                        if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                            return;
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                        return;
                    }
                }
            } else {
                // Here an unknown plot type stops the break at once, unlike the handlers that only
                // cancel and go on.
                if (plot.getPlotType() == PlotType.UNKNOWN && !p.hasPermission("plots.world")) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.unknown_type"));
                    event.setCancelled(true);
                    return;
                }

                // is the plot being reset?
                if (plot.isBeingReset()) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_reset"));
                    event.setCancelled(true);
                    return;
                }

                // is the plot being snapped?
                if (plot.isBeingSnapped()) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_snapped"));
                    event.setCancelled(true);
                    return;
                }

                if (plot.getPlotType().isSandbox()) return;

                // EVERYONE_BUILD lets anyone break blocks in this plot, after the locks and the
                // sandbox check.
                if (plot.getProperty(PropertyType.EVERYONE_BUILD).get().isAllowed()) return;

                // Without plots.world, owners and members pass, and others need the area's manage
                // permission or are refused. With plots.world, a player is still refused when
                // ADMIN_OVERRIDE is allowed and they lack plots.admin and are neither owner nor
                // member.
                if (!p.hasPermission("plots.world")) {
                    if (!p.getUniqueId().equals(plot.getOwnerUID().orElse(null)) && !plot.isMember(p)) {
                        if (area != null) {
                            if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                            }
                        } else {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                        }
                    }
                } else if (plot.getProperty(PropertyType.ADMIN_OVERRIDE).get().isAllowed()
                        && !p.hasPermission("plots.admin") && !p.getUniqueId().equals(plot.getOwnerUID().orElse(null))
                        && !plot.isMember(p)) {
                    // Both outcomes refuse, so the area's manage permission gives no way past this
                    // branch.
                    if (area != null) {
                        if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                        } else {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                    }
                }
            }
        }
    }

    /**
     * Placement follows the same rules as onBreak, without the plot sign step.
     */
    @EventHandler
    public void onPlace(BlockPlaceEvent event) {
        Player p = event.getPlayer();
        Location loc = event.getBlock().getLocation();
        if (Plots.config.isPlotWorld(loc.getWorld())) {
            Plot plot = Filer.getPlot(loc).orElse(null);
            Area area = Filer.getArea(loc);

            // Unplotted ground: nothing is checked in an unprotected world. Otherwise plots.world,
            // or the area's manage permission inside an area, is required.
            if (plot == null) {
                if (!Plots.config.shouldPlotWorldBeProtected(loc.getWorld())) return;

                if (!p.hasPermission("plots.world")) {
                    if (area != null) {
                        if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                    }
                }
            } else {
                if (plot.getPlotType() == PlotType.UNKNOWN && !p.hasPermission("plots.world")) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.unknown_type"));
                    event.setCancelled(true);
                    return;
                }

                // is the plot being reset?
                if (plot.isBeingReset()) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_reset"));
                    event.setCancelled(true);
                    return;
                }

                // is the plot being snapped?
                if (plot.isBeingSnapped()) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_snapped"));
                    event.setCancelled(true);
                    return;
                }

                if (plot.getPlotType().isSandbox()) return;

                // EVERYONE_BUILD lets anyone place blocks here. Ownership rules below match
                // onBreak.
                if (plot.getProperty(PropertyType.EVERYONE_BUILD).get().isAllowed()) return;

                // Example: a member without plots.world placing a block passes; a stranger needs
                // the area's manage permission and is refused on a plot outside any area.
                if (!p.hasPermission("plots.world")) {
                    if (!p.getUniqueId().equals(plot.getOwnerUID().orElse(null)) && !plot.isMember(p)) {
                        if (area != null) {
                            if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                                p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                                event.setCancelled(true);
                            }
                        } else {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                        }
                    }
                } else if (plot.getProperty(PropertyType.ADMIN_OVERRIDE).get().isAllowed()
                        && !p.hasPermission("plots.admin") && !p.getUniqueId().equals(plot.getOwnerUID().orElse(null))
                        && !plot.isMember(p)) {
                    if (area != null) {
                        if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                        } else {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                    }
                }
            }
        }
    }

    /**
     * Links a freshly written sign to a plot. A sign whose first line is the plain header must be
     * written by a plots.create holder and name a known plot; otherwise the sign is broken and the
     * change cancelled.
     */
    @EventHandler
    public void onSignCreated(SignChangeEvent event) {
        Player p = event.getPlayer();
        Location loc = event.getBlock().getLocation();
        // header is the newly typed first line, not what the sign showed before.
        String header = event.getLine(0);

        if (Plots.config.isPlotWorld(p.getWorld())) {
            // Players type the plain "[Plot]" header, matched ignoring case. The colored form is
            // what onInteract and getPlotForSign look for.
            if (header.equalsIgnoreCase("[Plot]")) {
                if (p.hasPermission("plots.create")) {
                    // Line two is used as typed, colors included, for the global lookup.
                    String plotName = event.getLine(1);
                    Filer.getPlotGlobal(plotName).ifPresentOrElse(plot -> {
                        // An unknown plot type cancels the text change but leaves the sign block
                        // standing, unlike the two refusals below, which break it.
                        if (plot.getPlotType() == PlotType.UNKNOWN) {
                            p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.unknown_type"));
                            event.setCancelled(true);
                            return;
                        }

                        // The sign location is set before saving. The sign is refreshed only when
                        // the save succeeded, on the next tick, once the server wrote the typed lines.
                        plot.setSignLocation(loc);
                        // A failed save sends nothing to the player and schedules no refresh.
                        if (Filer.savePlot(plot)) {
                            Bukkit.getScheduler().runTask(Plots.PLOTS, plot::updateSign);
                        }

                    }, () -> {
                        p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.no_such_plot"));
                        // An unknown plot name drops the sign as an item and cancels the text
                        // change.
                        event.getBlock().breakNaturally();
                        event.setCancelled(true);
                    });
                } else {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.unallowed"));
                    // Without plots.create the sign is broken as well, so no plot header stays in
                    // the world.
                    event.getBlock().breakNaturally();
                    event.setCancelled(true);
                }
            }
        }
    }

    /**
     * Judges emptying a bucket by the plot and area at the clicked block.
     */
    @EventHandler
    public void onBucketUnfill(PlayerBucketEmptyEvent event) {
        Player p = event.getPlayer();
        // No clicked block means nothing to check.
        if (event.getBlockClicked() == null) return;
        // The check uses the clicked block's location, not the block the liquid goes into.
        Location loc = event.getBlockClicked().getLocation();
        // The world test reads the player's world, while the protection test below reads the
        // clicked block's world.
        if (Plots.config.isPlotWorld(p.getWorld())) {
            Plot plot = Filer.getPlot(loc).orElse(null);
            Area area = Filer.getArea(loc);

            if (plot == null) {
                if (!Plots.config.shouldPlotWorldBeProtected(loc.getWorld())) return;

                if (!p.hasPermission("plots.world")) {
                    if (area != null) {
                        if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                    }
                }
            } else {
                if (plot.getPlotType() == PlotType.UNKNOWN && !p.hasPermission("plots.world")) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.unknown_type"));
                    event.setCancelled(true);
                }

                // is the plot being reset?
                if (plot.isBeingReset()) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_reset"));
                    event.setCancelled(true);
                    return;
                }

                // is the plot being snapped?
                if (plot.isBeingSnapped()) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_snapped"));
                    event.setCancelled(true);
                    return;
                }

                if (plot.getPlotType().isSandbox()) return;

                // EVERYONE_BUILD lets anyone empty buckets in this plot.
                if (plot.getProperty(PropertyType.EVERYONE_BUILD).get().isAllowed()) return;

                // A player passes as owner or member, with plots.world, or with plots.admin while
                // ADMIN_OVERRIDE is allowed. Anyone else is refused.
                if (!p.getUniqueId().equals(plot.getOwnerUID().orElse(null)) && !plot.isMember(p) && !p.hasPermission("plots.world")
                        && !(plot.getProperty(PropertyType.ADMIN_OVERRIDE).get().isAllowed() && p.hasPermission("plots.admin"))) {
                    // Both outcomes of the area test refuse, so the area's manage permission
                    // cannot stand in for ownership here. Example: a stranger with plots.admin
                    // passes when ADMIN_OVERRIDE is allowed but is refused when it is denied.
                    if (area != null) {
                        if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                        } else {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                    }
                }
            }
        }
    }

    /**
     * Handles unleashing an entity, checked at the entity's location with the same rules as
     * emptying a bucket.
     */
    @EventHandler
    public void onUnleash(PlayerUnleashEntityEvent event) {
        Player p = event.getPlayer();
        // A null entity leaves the event untouched.
        if (event.getEntity() == null) return;
        Location loc = event.getEntity().getLocation();
        if (Plots.config.isPlotWorld(p.getWorld())) {
            Plot plot = Filer.getPlot(loc).orElse(null);
            Area area = Filer.getArea(loc);

            if (plot == null) {
                if (!Plots.config.shouldPlotWorldBeProtected(loc.getWorld())) return;

                if (!p.hasPermission("plots.world")) {
                    if (area != null) {
                        if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                    }
                }
            } else {
                if (plot.getPlotType() == PlotType.UNKNOWN && !p.hasPermission("plots.world")) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.unknown_type"));
                    event.setCancelled(true);
                }

                // is the plot being reset?
                if (plot.isBeingReset()) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_reset"));
                    event.setCancelled(true);
                    return;
                }

                // is the plot being snapped?
                if (plot.isBeingSnapped()) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_snapped"));
                    event.setCancelled(true);
                    return;
                }

                if (plot.getPlotType().isSandbox()) return;

                // EVERYONE_BUILD lets anyone unleash entities in this plot.
                if (plot.getProperty(PropertyType.EVERYONE_BUILD).get().isAllowed()) return;

                if (!p.getUniqueId().equals(plot.getOwnerUID().orElse(null)) && !plot.isMember(p) && !p.hasPermission("plots.world")
                        && !(plot.getProperty(PropertyType.ADMIN_OVERRIDE).get().isAllowed() && p.hasPermission("plots.admin"))) {
                    if (area != null) {
                        if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                        } else {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                    }
                }
            }
        }
    }

    /**
     * Handles entering a bed, checked at the bed's location.
     */
    @EventHandler
    public void onBedEnter(PlayerBedEnterEvent event) {
        Player p = event.getPlayer();
        // Without a bed block there is nothing to locate, so the event is left as it is.
        if (event.getBed() == null) return;
        Location loc = event.getBed().getLocation();
        if (Plots.config.isPlotWorld(p.getWorld())) {
            Plot plot = Filer.getPlot(loc).orElse(null);
            Area area = Filer.getArea(loc);

            if (plot == null) {
                if (!Plots.config.shouldPlotWorldBeProtected(loc.getWorld())) return;

                if (!p.hasPermission("plots.world")) {
                    if (area != null) {
                        if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                    }
                }
            } else {
                if (plot.getPlotType() == PlotType.UNKNOWN && !p.hasPermission("plots.world")) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.unknown_type"));
                    event.setCancelled(true);
                }

                // is the plot being reset?
                if (plot.isBeingReset()) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_reset"));
                    event.setCancelled(true);
                    return;
                }

                // is the plot being snapped?
                if (plot.isBeingSnapped()) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_snapped"));
                    event.setCancelled(true);
                    return;
                }

                if (plot.getPlotType().isSandbox()) return;

                // BED_INTERACTION lets anyone sleep in this plot's beds. EVERYONE_BUILD is not
                // consulted here.
                if (plot.getProperty(PropertyType.BED_INTERACTION).get().isAllowed()) return;

                // Example: a stranger without plots.world is refused sleep in a plot bed unless
                // BED_INTERACTION is allowed, or ADMIN_OVERRIDE is allowed and they hold
                // plots.admin.
                if (!p.getUniqueId().equals(plot.getOwnerUID().orElse(null)) && !plot.isMember(p) && !p.hasPermission("plots.world")
                        && !(plot.getProperty(PropertyType.ADMIN_OVERRIDE).get().isAllowed() && p.hasPermission("plots.admin"))) {
                    if (area != null) {
                        if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                        } else {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                    }
                }
            }
        }
    }

    /**
     * Filling a bucket keeps the same rule shape as onBucketUnfill, with its own copy of every
     * check.
     */
    @EventHandler
    public void onBucketFill(PlayerBucketFillEvent event) {
        Player p = event.getPlayer();
        if (event.getBlockClicked() == null) return;
        // Filling is checked at the clicked block, with the same rules as emptying.
        Location loc = event.getBlockClicked().getLocation();
        if (Plots.config.isPlotWorld(p.getWorld())) {
            Plot plot = Filer.getPlot(loc).orElse(null);
            Area area = Filer.getArea(loc);

            if (plot == null) {
                if (!Plots.config.shouldPlotWorldBeProtected(loc.getWorld())) return;

                if (!p.hasPermission("plots.world")) {
                    if (area != null) {
                        if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                    }
                }
            } else {
                if (plot.getPlotType() == PlotType.UNKNOWN && !p.hasPermission("plots.world")) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.unknown_type"));
                    event.setCancelled(true);
                }

                // is the plot being reset?
                if (plot.isBeingReset()) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_reset"));
                    event.setCancelled(true);
                    return;
                }

                // is the plot being snapped?
                if (plot.isBeingSnapped()) {
                    p.sendMessage(Plots.getPrefix() + ChatColor.RED + Translate.translate("plots.snapshot.being_snapped"));
                    event.setCancelled(true);
                    return;
                }

                if (plot.getPlotType().isSandbox()) return;

                if (plot.getProperty(PropertyType.EVERYONE_BUILD).get().isAllowed()) return;

                // Owners, members, plots.world holders, and plots.admin holders under an allowed
                // ADMIN_OVERRIDE pass; everyone else is refused whatever their area permissions.
                if (!p.getUniqueId().equals(plot.getOwnerUID().orElse(null)) && !plot.isMember(p) && !p.hasPermission("plots.world")
                        && !(plot.getProperty(PropertyType.ADMIN_OVERRIDE).get().isAllowed() && p.hasPermission("plots.admin"))) {
                    if (area != null) {
                        if (!p.hasPermission(Permissions.getAreaManagePermission(area))) {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                        } else {
                            p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                            event.setCancelled(true);
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + Translate.translate("plots.unallowed"));
                        event.setCancelled(true);
                    }
                }
            }
        }
    }

    /**
     * Does two independent jobs when a player joins: an update notice for permitted players and
     * operators, then a sign refresh for every plot the player owns.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();

        // Operators see the update notice even without plots.update_check.
        if (p.hasPermission("plots.update_check") || p.isOp()) {
            // With no running version there is nothing to compare, so the notice is skipped.
            if (Plots.VERSION != null) {
                Plots.getUpdateVersion().ifPresent(update -> {
                    Version v = Plots.VERSION;
                    // Both versions must be valid. compareTo <= -1 means the running version is
                    // older than the update.
                    if (!v.isInvalid() && !update.isInvalid()) {
                        if (v.compareTo(update) <= -1) {
                            // The message gets the update's version first and the running version
                            // second.
                            p.sendMessage(Plots.getPrefix() + ChatColor.GREEN + Translate.translate("plots.update_available", update.toString(), v.toString()));
                        }
                    }
                });
            }
        }

        // Refreshes the signs of every plot owned by the joining player, in all worlds. isOwned()
        // is tested first, so get() on the owner id is only reached for owned plots.
        Filer.getPlotsGlobal()
                .filter(t -> t.isOwned() && t.getOwnerUID().get().equals(p.getUniqueId()))
                .forEach(t -> t.updateSign());
    }
}
