/*
 * Links the CCN market with Delivery Required contracts through reflection, so contract classes
 * never appear in the signatures. rewardOnArrival and onContractPaid both call bind first, which
 * caches the contract accessors in static fields from the first contract class seen.
 * rewardOnArrival re-prices a reward through DeliveryMarket.payout. onContractPaid credits the
 * delivered units to the fluid or item market and tells the owner the new supply. The logging
 * methods print sample prices, and verify checks each hook by scanning declared method names;
 * every failure is caught and logged.
 */
package com.lanvitor.ccn.shop;

import com.lanvitor.ccn.CCN;
import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.market.DeliveryMarket;
import com.lanvitor.ccn.market.DeliveryPrices;
import com.lanvitor.ccn.market.FluidMarket;
import com.lanvitor.ccn.market.MarketData;
import com.lanvitor.ccn.market.MarketEntry;
import com.lanvitor.ccn.market.MarketRules;
import com.lanvitor.ccn.market.PriceEngine;
import com.lanvitor.ccn.market.PriceRegistry;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;

/**
 * Ties CCN Market supply and Delivery Required contracts together.
 *
 * <p>Completed contracts can restock the market, and contract rewards are
 * re-valued against the market when a delivery arrives.
 *
 * <p>Every entry point is reflective and failure-isolated: a contract
 * method changing shape degrades to a warning, never a crash.
 */
public final class ContractSupply {

    // Contract accessors, resolved once by bind().
    private static boolean bound;
    /**
     * Static state filled by bind from the first contract class it receives; later calls reuse
     * these Method objects for any contract object. owner yields a UUID that may be null, in which
     * case no message is sent.
     */
    private static Method owner;
    private static Method requestedItemId;
    private static Method deliveredCount;
    private static Method requestedCount;
    private static Method rewardSpurs;

    private ContractSupply() {}

    /**
     * className is the class that is inspected, handler is a substring looked for among its
     * declared method names, and feature is the text used in the log lines.
     */
    private record Hook(String className, String handler, String feature) {
    }

    /** Every Delivery Required hook CCN expects, and what its absence costs. */
    private static final List<Hook> HOOKS = List.of(
            new Hook("io.github.ildimas.createdelivery.delivery.DeliveryPayout",
                    "ccn$restockMarket", "deliveries restock the market"),
            new Hook("io.github.ildimas.createdelivery.delivery.DeliveryPayout",
                    "ccn$revalueOnArrival", "payouts are re-valued on arrival"),
            new Hook("io.github.ildimas.createdelivery.contract.ContractPricing",
                    "ccn$scaleBase", "their prices track the shared pool"),
            new Hook("io.github.ildimas.createdelivery.contract.ContractPricing",
                    "ccn$repriceContractOffer", "contracts are quoted over the price curve"),
            new Hook("io.github.ildimas.createdelivery.contract.ContractBoard",
                    "ccn$shareMarketStock", "the Market terminal sells this mod's stock"),
            new Hook("io.github.ildimas.createdelivery.contract.ContractBoard",
                    "ccn$rankContractsByShortage", "the Contractor lists what the market is shortest of first"),
            new Hook("io.github.ildimas.createdelivery.contract.ContractBoard",
                    "ccn$beginPurchase", "Market orders are tracked while they are placed"),
            new Hook("io.github.ildimas.createdelivery.contract.ContractBoard",
                    "ccn$settlePurchase", "paid Market orders drain the shared pool"),
            new Hook("io.github.ildimas.createdelivery.delivery.MarketPickupSpawner",
                    "ccn$drainItemStock", "Market item purchases are counted against the pool"),
            new Hook("io.github.ildimas.createdelivery.delivery.MarketPickupSpawner",
                    "ccn$drainFluidStock", "Market fluid purchases are counted against the pool"));

    /** Logs the price multiplier at several depletion levels of a sample pool. */
    public static void logScarcityCurve() {
        MarketRules rules = MarketRules.fromConfig();
        long base = 10_000;
        StringBuilder curve = new StringBuilder("Scarcity curve (base pool 10000):");
        for (double d : new double[] {0.0, 0.5, 0.8, 0.9, 0.95, 0.99, 0.995, 0.999, 1.0}) {
            // Supply is the pool left after depletion d, never below 1, so the multiplier never
            // sees an empty pool: d=0.999 gives 10 units, and d=1.0 rounds to 0 and is raised to
            // 1.
            long supply = Math.max(1, Math.round(base * (1.0 - d)));
            curve.append(String.format(" %.1f%%->x%.1f",
                    d * 100, PriceEngine.multiplier(base, supply, rules)));
        }
        CCN.LOG.info(curve.toString());
    }

    /**
     * Logs sample contract payouts on an emptied line, and the bulk market
     * thresholds, when stock is shared with Delivery Required.
     */
    public static void logDeliveryLoop() {
        // Without sharing, the contract payout is not market-driven, so only the notice is logged.
        if (!DeliveryMarket.sharing()) {
            CCN.LOG.info("Delivery Required's Market and Contractor keep their own stock "
                    + "(delivery.shareStockWithDeliveryRequired is off)");
            return;
        }

        MarketRules rules = MarketRules.fromConfig();
        // A sample line drained down to a single unit.
        MarketEntry entry = new MarketEntry(null, 700L, 1000L, 1L, MarketEntry.Availability.NORMAL);
        long unit = PriceEngine.unitPrice(entry, rules);
        double ratio = CCNConfig.CONTRACT_PAYOUT_RATIO.get();

        StringBuilder payouts = new StringBuilder(String.format(
                "Contract payout on an emptied line (base 700 x 1000, spot %d, x%.2f payout ratio):",
                unit, ratio));
        for (int count : new int[] {1, 8, 64, 256, 1000}) {
            // The total is the market's sell revenue for count units scaled by the payout ratio
            // and then rounded. The per-unit figure uses integer division, so a total of 1001 over
            // 8 shows 125 each.
            long total = Math.round(PriceEngine.sellRevenue(entry, count, rules) * ratio);
            payouts.append(String.format(" %dx=%d (%d each)", count, total, total / count));
        }
        CCN.LOG.info(payouts.toString());
        CCN.LOG.info("Bulk market minimum order: {}; a line is sold in bulk above {} spurs of stock "
                        + "and asked for in the Contractor below it",
                DeliveryMarket.minimumOrder(), CCNConfig.MARKET_STOCK_VALUE.get());
    }

    /** World-free checks logged for diagnostics. */
    public static void verify() {
        // The mechanical press is looked up by id; if no item has that id, the defaulted item
        // registry returns air.
        CCN.LOG.info("Raw-material check: iron_ingot={} cobblestone={} piston={} mechanical_press={}",
                PriceRegistry.INSTANCE.isRawMaterial(Items.IRON_INGOT),
                PriceRegistry.INSTANCE.isRawMaterial(Items.COBBLESTONE),
                PriceRegistry.INSTANCE.isRawMaterial(Items.PISTON),
                PriceRegistry.INSTANCE.isRawMaterial(
                        BuiltInRegistries.ITEM.get(ResourceLocation.parse("create:mechanical_press"))));

        // The market loop depends on hooks into Delivery Required that a
        // version change can silently invalidate, so each one is checked
        // and reported here.
        if (!ModList.get().isLoaded("createdeliveryrequired")) {
            // With the mod absent there are no hook classes to load, so the hook check is skipped.
            CCN.LOG.info("Delivery Required is not installed: the market has no restock source, "
                    + "so supply will only ever fall. Use /ccn supply to manage it.");
            return;
        }
        // Each hook is checked on its own, and verifyHook catches its own errors, so one missing
        // class does not stop the rest from being reported.
        HOOKS.forEach(ContractSupply::verifyHook);
    }

    private static void verifyHook(Hook hook) {
        try {
            Class<?> target = Class.forName(hook.className());
            // Only methods declared on the class itself are scanned, and a name counts when it
            // contains the handler text anywhere, so extra prefixes or suffixes still match.
            boolean attached = Arrays.stream(target.getDeclaredMethods())
                    .anyMatch(m -> m.getName().contains(hook.handler()));
            if (attached) {
                CCN.LOG.info("Delivery Required hook active: {}", hook.feature());
            } else {
                CCN.LOG.warn("Delivery Required is installed but the {} hook did not attach, "
                        + "so \"{}\" is off. That method has probably changed shape.",
                        hook.handler(), hook.feature());
            }
        } catch (Throwable t) {
            // Throwable also covers a missing class and linkage errors raised while loading it.
            CCN.LOG.warn("Could not check the {} hook ({})", hook.handler(), t.toString());
        }
    }

    /**
     * Re-prices a contract's reward against the market when it arrives.
     *
     * <p>Returns the quoted reward unchanged when stock is not shared, when
     * the market gives no payout, or when the contract cannot be read.
     */
    public static int rewardOnArrival(Object contract) {
        // Starts at 0, so a failure before the reward is read (a null contract or a failed bind)
        // returns 0 from the catch block.
        int quoted = 0;
        try {
            // The accessor fields stay null until bind succeeds, so this has to run before any
            // invoke.
            bind(contract.getClass());
            quoted = (int) rewardSpurs.invoke(contract);
            if (!DeliveryMarket.sharing()) {
                return quoted;
            }

            String item = (String) requestedItemId.invoke(contract);
            int units = (int) deliveredCount.invoke(contract);
            // A delivered count of zero or less falls back to the requested count: delivered 0 and
            // requested 64 prices 64 units.
            if (units <= 0) {
                units = (int) requestedCount.invoke(contract);
            }

            // A payout of zero or less means the market gave no price, so the contract's own quote
            // stands.
            long topUp = DeliveryMarket.payout(item, units);
            if (topUp <= 0) {
                return quoted;
            }

            // Keeps the long payout within int range and at least 1: a topUp of 3,000,000,000 pays
            // 2,147,483,647.
            int paid = (int) Math.clamp(topUp, 1L, Integer.MAX_VALUE);
            // The difference is only logged at debug level; the market price is paid either way.
            if (paid != quoted) {
                CCN.LOG.debug("Contract for {} x{} quoted {} and paid {}: the market moved while it was being filled",
                        item, units, quoted, paid);
            }
            return paid;
        } catch (Throwable t) {
            CCN.LOG.warn("Could not re-value a delivery on arrival ({}); paying the quoted reward", t.toString());
            return quoted;
        }
    }

    /**
     * Credits the delivered goods of a paid contract to the market.
     *
     * @param level    a server level
     * @param contract a DeliveryContract from Delivery Required; typed
     *                 {@code Object} to keep that dependency optional
     */
    public static void onContractPaid(ServerLevel level, Object contract) {
        // Restock can be switched off in config; a null contract credits nothing.
        if (!CCNConfig.CONTRACT_RESTOCK.get() || contract == null) {
            return;
        }
        try {
            bind(contract.getClass());

            // With no requested item there is nothing to credit, so the method returns silently.
            String itemId = (String) requestedItemId.invoke(contract);
            if (itemId == null) {
                return;
            }

            int delivered = (int) deliveredCount.invoke(contract);
            if (delivered <= 0) {
                delivered = (int) requestedCount.invoke(contract);
            }

            // Scales the delivery by the per-item supply factor: 64 delivered at 0.5 credits 32,
            // while 1 delivered at 0.4 rounds to 0 and credits nothing.
            long units = Math.round(delivered * CCNConfig.CONTRACT_SUPPLY_PER_ITEM.get());
            if (units <= 0) {
                return;
            }

            UUID ownerUuid = (UUID) owner.invoke(contract);

            // Fluid keys go to the fluid market and return before the id is parsed as an item.
            if (DeliveryPrices.isFluidKey(itemId)) {
                FluidMarket.adjust(itemId, units);
                notify(level, ownerUuid, units, FluidMarket.supply(itemId));
                CCN.LOG.debug("Contract delivery credited fluid {} x{}", itemId, units);
                return;
            }

            // tryParse returns null for a malformed id, and the delivery is then dropped.
            ResourceLocation id = ResourceLocation.tryParse(itemId);
            if (id == null) {
                return;
            }
            Item item = BuiltInRegistries.ITEM.get(id);
            // An id that is well formed but not registered resolves to air, which is not credited.
            if (item == Items.AIR) {
                return;
            }

            // adjustSupply returns the updated entry, which is broadcast to clients and gives the
            // new supply shown to the owner.
            MarketData data = MarketData.get(level.getServer());
            MarketEntry updated = data.adjustSupply(item, units);
            ShopService.broadcastDelta(level.getServer(), List.of(updated));
            notify(level, ownerUuid, units, updated.supply());
            CCN.LOG.debug("Contract delivery credited {} x{} to the market", id, units);
        } catch (Throwable t) {
            CCN.LOG.warn("Could not read a completed delivery contract ({}); market not credited",
                    t.toString());
        }
    }

    /** Resolves the contract methods once, on first use. */
    private static synchronized void bind(Class<?> contractType) throws NoSuchMethodException {
        // Synchronized so concurrent first calls cannot interleave. If any getMethod throws, bound
        // stays false and the next call tries again.
        if (bound) {
            return;
        }
        // getMethod finds public methods only, inherited ones included, and all of them must take
        // no arguments.
        owner = contractType.getMethod("owner");
        requestedItemId = contractType.getMethod("requestedItemId");
        deliveredCount = contractType.getMethod("deliveredCount");
        requestedCount = contractType.getMethod("requestedCount");
        rewardSpurs = contractType.getMethod("rewardSpurs");
        // Set only after all five lookups succeed, so a bound state never has a null accessor.
        bound = true;
    }

    private static void notify(ServerLevel level, UUID ownerUuid, long units, long newSupply) {
        // A contract without an owner gets no message.
        if (ownerUuid == null) {
            return;
        }
        // getPlayer returns null for an owner who is offline, and nothing is queued for that
        // owner.
        ServerPlayer online = level.getServer().getPlayerList().getPlayer(ownerUuid);
        if (online != null) {
            // Passing false shows the message in chat instead of the action bar.
            online.displayClientMessage(Component.translatable("ccn.msg.market_restocked",
                    units, newSupply).withStyle(ChatFormatting.GREEN), false);
        }
    }
}
