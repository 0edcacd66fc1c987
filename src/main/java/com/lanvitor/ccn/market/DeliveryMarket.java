package com.lanvitor.ccn.market;

import com.lanvitor.ccn.CCNConfig;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * The answer the shared-stock mode gives when it is asked what it has.
 * <p>
 * Kept apart from {@link DeliveryOffers}, which holds the reflection over Delivery Required's offers.
 */
public final class DeliveryMarket {

    private DeliveryMarket() {}

    /** Whether Delivery Required is drawing on CCN's stock at all. */
    public static boolean sharing() {
        // Both switches are needed. With either one off, the shared-stock answers do not apply.
        return CCNConfig.SHARED_DELIVERY_STOCK.get() && TradeMarket.pricingLinked();
    }

    public static int minimumOrder() {
        return CCNConfig.MARKET_MINIMUM_ORDER.get();
    }

    /**
     * Whether Delivery Required's Market should offer this one at all.
     * <p>
     * What is sellable after the minimum-buyable floor has been kept back has to be above the stock threshold and
     * at least the minimum order.
     */
    public static boolean marketable(String tradeId) {
        // For example, supply 100 with a buy floor of 10 leaves 90 sellable. A stock value of 1000
        // at base price 20 sets the threshold at 50. The pool is marketable only if 90 > 50 and 90
        // is at least the minimum order.
        Pool pool = pool(tradeId);
        return pool.tradeable()
                && pool.sellable() > pool.threshold()
                && pool.sellable() >= minimumOrder();
    }

    /** Whether the Market should be asking for more of this: tradeable and at or below the stock threshold. */
    public static boolean wanted(String tradeId) {
        Pool pool = pool(tradeId);
        // Uses the raw supply, not the sellable amount, so the kept-back floor still counts as
        // stock here.
        return pool.tradeable() && pool.supply() <= pool.threshold();
    }

    /** What the Market may ask for: stock, less what is being kept back. */
    public static int available(String tradeId) {
        // Narrows the long to int. Sellable is never negative, so only the upper bound ever
        // matters.
        return Math.clamp(pool(tradeId).sellable(), 0, Integer.MAX_VALUE);
    }

    /**
     * What selling this many of the pool to CCN would pay, in spurs, scaled by the contract payout ratio.
     * <p>
     * Zero when CCN would not take it or the amount is not positive.
     */
    public static long payout(String tradeId, int amount) {
        Pool pool = pool(tradeId);
        if (!pool.tradeable() || amount <= 0) {
            return 0L;
        }
        // A view with no item, built from the pool, so fluid and item pools go through the same
        // sell pricing.
        MarketEntry view = new MarketEntry(null, pool.basePrice(), pool.baseSupply(), pool.supply(),
                MarketEntry.Availability.NORMAL);
        long gross = PriceEngine.sellRevenue(view, amount, MarketRules.fromConfig());
        // Never below 1 spur for a positive amount, even when the ratio rounds the gross down to
        // zero.
        return Math.max(1L, Math.round(gross * CCNConfig.CONTRACT_PAYOUT_RATIO.get()));
    }

    public record Pool(long basePrice, long baseSupply, long supply, boolean tradeable) {

        /** Nothing to trade: not for sale, and wanted by no one. */
        static final Pool NONE = new Pool(0L, 1L, 0L, false);

        /** The line between glut and shortage, from CCN's market stock value. */
        public long threshold() {
            // A non-positive base price makes the threshold unreachable, so the pool is never
            // marketable. For example, stock value 1000 at base price 30 gives 33, and a base
            // price above the stock value gives 1.
            return basePrice <= 0L
                    ? Long.MAX_VALUE
                    : Math.max(1L, CCNConfig.MARKET_STOCK_VALUE.get() / basePrice);
        }

        /** What may actually be offered for sale, with the buy floor kept back. */
        public long sellable() {
            return Math.max(0L, supply - CCNConfig.MIN_BUYABLE_SUPPLY.get());
        }

        /** How well stocked, as a fraction of the line. The lower it is, the scarcer. */
        public double stocked() {
            long threshold = threshold();
            // An unreachable threshold reports MAX_VALUE, so such pools sort after every scarce
            // one.
            return threshold <= 0L || threshold == Long.MAX_VALUE ? Double.MAX_VALUE : (double) supply / threshold;
        }
    }

    /** Where one trade id's stock is to be found, and whether CCN makes anything of that kind of thing. */
    public static Pool pool(String tradeId) {
        if (tradeId == null) {
            return Pool.NONE;
        }
        // Fluid pools need no running server; only item pools do.
        if (DeliveryPrices.isFluidKey(tradeId)) {
            // Fluids draw on the same stock the fluid market holds.
            Long base = FluidMarket.anchors().get(tradeId);
            if (base == null || base <= 0L) {
                return Pool.NONE;
            }
            return new Pool(base, FluidMarket.baseSupply(tradeId), FluidMarket.supply(tradeId), true);
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no running server, for example before start-up, nothing is tradeable.
        if (server == null) {
            return Pool.NONE;
        }
        ResourceLocation id = ResourceLocation.tryParse(tradeId);
        // An unparsable id and an unknown key both end up as AIR, because the item registry
        // returns AIR for missing keys.
        Item item = id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);
        if (item == Items.AIR) {
            return Pool.NONE;
        }
        MarketEntry entry = MarketData.get(server).entry(item);
        return new Pool(entry.basePrice(), entry.baseSupply(), entry.supply(), entry.tradeable());
    }
}
