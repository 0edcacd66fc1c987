package com.lanvitor.ccn.shop;

import com.lanvitor.ccn.CCN;
import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.market.DeliveryPrices;
import com.lanvitor.ccn.market.MarketData;
import com.lanvitor.ccn.market.MarketEntry;
import com.lanvitor.ccn.market.MarketRules;
import com.lanvitor.ccn.market.PriceEngine;

import java.lang.reflect.Method;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.neoforged.fml.ModList;

/**
 * Lists and delists items on Delivery Required's price sheets.
 *
 * <p>Reflective, because Delivery Required is optional: without it every
 * call reports failure rather than crashing.
 *
 * <p>Delivery Required multiplies a sheet value by its own price
 * multiplier, so sheet values are written divided by that multiplier.
 */
public final class DeliveryTrades {

    private static final String PRICING_CLASS =
            "io.github.ildimas.createdelivery.contract.ContractPricing";

    // Price editor methods, resolved once by bind(); setPrice stays null if binding failed.
    private static boolean bound;
    /**
     * setPrice being null is the signal that binding failed. removePrice is only ever used after
     * that check.
     */
    private static Method setPrice;
    private static Method removePrice;

    private DeliveryTrades() {}

    /** True when Delivery Required is present and its price API resolves. */
    public static boolean available() {
        // The null check covers calls made before the mod list exists.
        return ModList.get() != null && ModList.get().isLoaded("createdeliveryrequired") && bind();
    }

    private static synchronized boolean bind() {
        if (bound) {
            return setPrice != null;
        }
        // Set before the attempt, so a failed bind is never retried; later calls just report
        // whether setPrice resolved.
        bound = true;
        try {
            Class<?> pricing = Class.forName(PRICING_CLASS);
            setPrice = pricing.getMethod("setPrice", String.class, int.class, boolean.class);
            removePrice = pricing.getMethod("removePrice", String.class, boolean.class);
            return true;
        } catch (Throwable t) {
            CCN.LOG.warn("Could not bind to Delivery Required's price editor ({})", t.toString());
            // setPrice may already be assigned when the removePrice lookup fails, so it is cleared
            // to make available() report false.
            setPrice = null;
            return false;
        }
    }

    /**
     * The price Delivery Required charges for one unit: the sheet value
     * times its multiplier, scaled by the current scarcity factor.
     */
    public static long deliveredUnitPrice(MarketEntry entry, boolean market) {
        double scarcity = PriceEngine.multiplier(entry.baseSupply(), entry.supply(),
                MarketRules.fromConfig());
        // For example, a sheet value of 10 at a multiplier of 1.5 and scarcity 2 quotes 30. Any
        // quote below one rounds up to 1.
        double quoted = sheetPrice(entry, market) * DeliveryPrices.multiplier(market) * scarcity;
        return Math.max(1, Math.round(quoted));
    }

    /**
     * The sheet value that makes Delivery Required quote an item at its
     * base price times the configured ratio, after its own multiplier.
     */
    public static int sheetPrice(MarketEntry entry, boolean market) {
        double ratio = market ? CCNConfig.MARKET_PRICE_RATIO.get()
                : CCNConfig.CONTRACT_PAYOUT_RATIO.get();
        // The floor avoids dividing by zero or by a negative multiplier.
        double theirMultiplier = Math.max(0.0001, DeliveryPrices.multiplier(market));
        // For example, a base price of 100 at a ratio of 0.8 under a multiplier of 2 writes 40.
        double written = entry.basePrice() * ratio / theirMultiplier;
        return (int) Math.clamp(Math.round(written), 1L, Integer.MAX_VALUE);
    }

    /**
     * Writes a price row for {@code item}.
     *
     * @return the written sheet value, or -1 when nothing was written
     */
    public static int list(MinecraftServer server, Item item, boolean market) {
        if (!available()) {
            return -1;
        }
        String tradeId = BuiltInRegistries.ITEM.getKey(item).toString();
        MarketData data = MarketData.get(server);
        MarketEntry entry = data.entry(item);
        int price = sheetPrice(entry, market);

        // Remember the anchor from before the first write, so delist can
        // put it back; a row we already authored records -1.
        long previousAnchor = data.isAuthored(tradeId, market)
                ? -1L : DeliveryPrices.currentAnchor(tradeId, market);

        try {
            // A null receiver is used because the price methods are invoked statically.
            setPrice.invoke(null, tradeId, price, market);
        } catch (Throwable t) {
            CCN.LOG.warn("Could not list {} with Delivery Required ({})", tradeId, t.toString());
            return -1;
        }
        // Recorded only after a successful write, so a failed listing leaves no authored record.
        data.setAuthoredTrade(tradeId, market, previousAnchor);
        return price;
    }

    /**
     * Puts a row back to the anchor recorded when it was listed, or removes
     * it when no anchor was recorded.
     *
     * @return true when the row is now restored
     */
    public static boolean delist(MinecraftServer server, Item item, boolean market) {
        if (!available()) {
            return false;
        }
        String tradeId = BuiltInRegistries.ITEM.getKey(item).toString();
        MarketData data = MarketData.get(server);

        int restored = restoredSheetValue(data.authoredAnchor(tradeId, market));
        try {
            // A restored value of 0 means there was no anchor, so the row is removed instead of
            // being rewritten.
            if (restored > 0) {
                setPrice.invoke(null, tradeId, restored, market);
            } else {
                removePrice.invoke(null, tradeId, market);
            }
        } catch (Throwable t) {
            CCN.LOG.warn("Could not delist {} from Delivery Required ({})", tradeId, t.toString());
            return false;
        }
        // Cleared only after success, so a failed delist keeps its anchor for a later attempt.
        data.clearAuthoredTrade(tradeId, market);
        return true;
    }

    /**
     * The sheet value that reproduces the given anchor under the market
     * multiplier, or 0 when there is no anchor to restore.
     */
    public static int restoredSheetValue(long previousAnchor) {
        if (previousAnchor <= 0) {
            return 0;
        }
        // Always uses the market multiplier, whichever sheet is being delisted. For example,
        // anchor 150 at a multiplier of 1.5 gives 100, and anchor 1 at a multiplier of 4 rounds to
        // 0 and is lifted to 1.
        double asImported = Math.max(0.0001, DeliveryPrices.multiplier(true));
        return (int) Math.clamp(Math.round(previousAnchor / asImported), 1L, Integer.MAX_VALUE);
    }
}
