package com.lanvitor.ccn.client;

import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.market.MarketEntry;
import com.lanvitor.ccn.market.MarketRules;
import com.lanvitor.ccn.market.PriceEngine;
import com.lanvitor.ccn.net.ClientBridge;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * The cached view of the server's economy, populated by the play payloads. Everything client-side
 * that asks a price question (tooltips, shop clicks) reads here. The cache is only valid for one
 * session, so it clears on logout.
 */
public final class ClientMarket implements ClientBridge.Handlers {

    public static final ClientMarket INSTANCE = new ClientMarket();

    /**
     * Keyed by item id, so a later entry for the same id replaces the earlier one.
     */
    private final Map<ResourceLocation, MarketEntry> entries = new HashMap<>();
    private MarketRules rules = MarketRules.DEFAULT;
    private long balance;

    private ClientMarket() {}

    @Override
    public void market(boolean reset, List<MarketEntry> incoming) {
        // A reset payload replaces the whole mirror. Without it, incoming entries are merged over
        // what is already cached and nothing is removed.
        if (reset) {
            entries.clear();
        }
        for (MarketEntry entry : incoming) {
            entries.put(entry.item(), entry);
        }
    }

    @Override
    public void rules(MarketRules incoming) {
        this.rules = incoming;
    }

    @Override
    public void balance(long spurs) {
        this.balance = spurs;
    }

    /** Drops the whole session mirror; called when the client logs out. */
    public void clear() {
        entries.clear();
        balance = 0;
        rules = MarketRules.DEFAULT;
    }

    public MarketRules rules() {
        return rules;
    }

    public long balance() {
        return balance;
    }

    /**
     * This is inferred from the map, so a sync that delivered zero entries still reads as not
     * synced.
     */
    public boolean synced() {
        return !entries.isEmpty();
    }

    /** The client's view of one item, falling back to the configured defaults before sync. */
    public MarketEntry entry(Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        MarketEntry entry = entries.get(id);
        if (entry != null) {
            return entry;
        }
        // The fallback is built fresh on each call and never stored. Supply and base supply both
        // start at the configured default supply.
        long base = CCNConfig.DEFAULT_BASE_PRICE.get();
        long supply = CCNConfig.DEFAULT_BASE_SUPPLY.get();
        return new MarketEntry(id, base, supply, supply, MarketEntry.Availability.NORMAL);
    }

    /** Shop unit price from the synced entry and rules. */
    public long shopPrice(Item item) {
        return PriceEngine.shopUnitPrice(entry(item), rules);
    }
}
