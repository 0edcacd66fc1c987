package com.lanvitor.ccn.market;

import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.shop.ShopService;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Bridge from a shop trade to the server-wide commodity market.
 *
 * <p>The shop's dynamic pricing calls in through functions keyed by a trade id string:
 * <ul>
 *   <li>{@link #multiplier} reads the multiplier for a trade. An item id prices a {@link MarketEntry}; a
 *       fluid key prices through {@link FluidMarket}.</li>
 *   <li>{@link #adjust} moves supply when a trade settles. It is a no-op for items the market does not
 *       trade.</li>
 * </ul>
 *
 * <p>Both functions reach the current server through {@link ServerLifecycleHooks}.
 */
public final class TradeMarket {

    private TradeMarket() {}

    /**
     * Apply a trade's multiplier to {@code price}.
     *
     * @param tradeId the trade's id (an item id or a fluid key)
     * @param price   the trade's base price
     * @return the adjusted price, clamped at a minimum of 1; non-positive prices are returned unchanged
     */
    public static int scale(String tradeId, int price) {
        // Zero and negative prices pass through untouched, whatever the market state.
        if (price <= 0) {
            return price;
        }
        double multiplier = multiplier(tradeId);
        // Exact 1.0 skips rounding, so an unmoved market returns the price exactly.
        if (multiplier == 1.0) {
            return price;
        }
        // Scaled price, never below 1.
        return Math.clamp(Math.round(price * multiplier), 1, Integer.MAX_VALUE);
    }

    /**
     * The market multiplier for a trade.
     *
     * @param tradeId the trade's id (an item id or a fluid key)
     * @return 1.0 for non-tradeable goods or anything outside a running server
     */
    public static double multiplier(String tradeId) {
        if (tradeId == null) {
            return 1.0;
        }
        // Fluid keys are routed before the id is parsed as an item.
        if (DeliveryPrices.isFluidKey(tradeId)) {
            return FluidMarket.multiplier(tradeId);
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Item item = item(tradeId);
        // An id that parses but is not registered resolves to the registry default, air, and so
        // gets no multiplier.
        if (server == null || item == Items.AIR) {
            return 1.0;
        }
        MarketEntry entry = MarketData.get(server).entry(item);
        if (!entry.tradeable()) {
            return 1.0;
        }
        return PriceEngine.multiplier(entry.baseSupply(), entry.supply(), MarketRules.fromConfig());
    }

    /**
     * Move supply for a trade after it settles and broadcast the changed entry. Fluids are handed to
     * {@link FluidMarket}; non-tradeable items are left alone.
     *
     * @param tradeId the trade's id
     * @param amount  signed supply delta
     */
    public static void adjust(String tradeId, long amount) {
        // A zero delta returns early, so it neither touches the market nor broadcasts.
        if (tradeId == null || amount == 0) {
            return;
        }
        if (DeliveryPrices.isFluidKey(tradeId)) {
            FluidMarket.adjust(tradeId, amount);
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Item item = item(tradeId);
        if (server == null || item == Items.AIR) {
            return;
        }
        MarketData data = MarketData.get(server);
        if (!data.entry(item).tradeable()) {
            return;
        }
        MarketEntry updated = data.adjustSupply(item, amount);
        // Only the changed entry is sent to clients.
        ShopService.broadcastDelta(server, List.of(updated));
    }

    /** Resolve a trade id to an item, or {@link Items#AIR} if the id does not parse. */
    private static Item item(String tradeId) {
        ResourceLocation id = ResourceLocation.tryParse(tradeId);
        return id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);
    }

    /** Whether the shop is enabled in the config. */
    public static boolean pricingLinked() {
        return CCNConfig.SHOP_ENABLED.get();
    }
}
