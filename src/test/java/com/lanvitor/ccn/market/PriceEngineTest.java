/*
 * Pure unit checks of the pricing math, with no game running. PriceEngine maps base supply and
 * current supply to a multiplier under a power law, bounded below by a floor and above by a
 * scarcity ceiling that depends on depletion. Unit, buy and sell prices build on that multiplier,
 * and batch prices walk supply down for buys and up for sells. MarketRules picks the ceiling from
 * ScarcityTier bands, ScarcityTier.parse turns weight:ceiling strings into cumulative bands, and
 * both records, along with MarketEntry, round-trip through their stream codecs.
 */
package com.lanvitor.ccn.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvitor.ccn.market.MarketEntry.Availability;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class PriceEngineTest {
    private static final MarketRules DEF = MarketRules.DEFAULT;
    /** DEFAULT with elasticity 1, so the raw multiplier is baseSupply / supply. */
    private static final MarketRules LINEAR = rules(1.0, 1.35, ScarcityTier.DEFAULT);

    private static MarketRules rules(double elasticity, double fee, List<ScarcityTier> tiers) {
        // Only elasticity, fee and tiers vary; the 0.2 is the minimum-multiplier floor and the 8
        // is the base ceiling that later checks rely on.
        return new MarketRules(elasticity, 0.2, fee, true, false, 8, 2, 1, tiers);
    }

    private static MarketEntry entry(long basePrice, long baseSupply, long supply) {
        return new MarketEntry(ResourceLocation.parse("minecraft:iron_ingot"), basePrice, baseSupply, supply,
                Availability.NORMAL);
    }

    /**
     * Reads the arguments as (upTo, ceiling) pairs; integer division drops an odd trailing value.
     */
    private static List<ScarcityTier> tiers(double... upToCeiling) {
        ScarcityTier[] out = new ScarcityTier[upToCeiling.length / 2];
        for (int i = 0; i < out.length; i++) out[i] = new ScarcityTier(upToCeiling[2 * i], upToCeiling[2 * i + 1]);
        return List.of(out);
    }

    @Test
    void multiplierFollowsPowerLawWithinBounds() {
        assertEquals(2.0, PriceEngine.multiplier(100, 50, LINEAR), 1e-12);
        // The default rules halve supply to a multiplier of 2^0.6, so their elasticity acts as the
        // exponent.
        assertEquals(Math.pow(2, 0.6), PriceEngine.multiplier(100, 50, DEF), 1e-12);
        assertEquals(0.2, PriceEngine.multiplier(100, 10_000, LINEAR), 1e-12); // min-multiplier floor
        // 100 / 11 = 9.09, clamped to the first tier's 8; depletion 0.89 is still in the base band.
        assertEquals(8.0, PriceEngine.multiplier(100, 11, LINEAR), 1e-12);
        // Depletion 0.95 lies in the 0.9..0.99 band: the scarcity ceiling lifts it above 8.
        assertEquals(8 * Math.pow(50.0 / 8, 0.05 / 0.09), PriceEngine.multiplier(100, 5, LINEAR), 1e-6);
        // Supply at or below zero counts as MIN_SUPPLY: depletion 0.99, the second tier's ceiling.
        assertEquals(50.0, PriceEngine.multiplier(100, -7, DEF), 1e-6);
    }

    @Test
    void unitAndShopPrices() {
        assertEquals(0, PriceEngine.unitPrice(entry(0, 100, 50), DEF));
        assertEquals(0, PriceEngine.shopUnitPrice(entry(0, 100, 50), DEF));
        assertEquals(Math.round(10 * Math.pow(2, 0.6)), PriceEngine.unitPrice(entry(10, 100, 50), DEF));
        // At base supply the unit price equals the base of 100, and the shop price adds the 1.35
        // fee to give 135.
        assertEquals(135, PriceEngine.shopUnitPrice(entry(100, 100, 100), DEF));
        // 1 x 0.2 rounds to 0, and 1 x fee 0.3 too: both floored at 1.
        MarketRules cheap = rules(1.0, 0.3, ScarcityTier.DEFAULT);
        assertEquals(1, PriceEngine.unitPrice(entry(1, 100, 10_000), cheap));
        assertEquals(1, PriceEngine.shopUnitPrice(entry(1, 100, 10_000), cheap));
    }

    @Test
    void buyWalksSupplyDownAndSellWalksUp() {
        // Buying 10 from supply 20 charges each unit at supplies 20 down to 11; selling 10 pays
        // each unit at supplies 20 up to 29.
        MarketEntry e = entry(100, 100, 20);
        double down = 0, up = 0;
        for (int k = 0; k < 10; k++) {
            down += 100 * PriceEngine.multiplier(100, 20 - k, DEF);
            up += 100 * PriceEngine.multiplier(100, 20 + k, DEF);
        }
        long unit = PriceEngine.unitPrice(e, DEF);
        assertEquals(Math.round(down), PriceEngine.buyCost(e, 10, DEF, false));
        assertEquals(Math.round(down * 1.35), PriceEngine.buyCost(e, 10, DEF, true));
        assertEquals(Math.round(up), PriceEngine.sellRevenue(e, 10, DEF));
        // Because scarcity grows as supply falls, a batch buy costs more than 10 times the current
        // unit price and a batch sell earns less.
        assertTrue(PriceEngine.buyCost(e, 10, DEF, false) > 10 * unit);
        assertTrue(PriceEngine.sellRevenue(e, 10, DEF) < 10 * unit);
        assertEquals(0, PriceEngine.buyCost(e, 0, DEF, true));
        // A zero base price yields zero revenue whatever the count.
        assertEquals(0, PriceEngine.sellRevenue(entry(0, 100, 20), 10, DEF));
    }

    @Test
    void flatBatchesFloorBuysAndScaleLargeCounts() {
        // Far above base supply every item sits at the 0.2 floor.
        assertEquals(10, PriceEngine.buyCost(entry(1, 100, 100_000), 10, LINEAR, true)); // 1 per item
        // 10 items at 1 × 0.2 each sum to 2, with no per-item floor and no fee on sales.
        assertEquals(2, PriceEngine.sellRevenue(entry(1, 100, 100_000), 10, LINEAR)); // no floor, no fee
        // 1024 items are sampled in 512 slices of 2: still 1 spur each at base 5.
        assertEquals(1024, PriceEngine.sellRevenue(entry(5, 100, 100_000), 1024, LINEAR));
        assertEquals(Math.round(1024 * 1.35), PriceEngine.buyCost(entry(5, 100, 100_000), 1024, LINEAR, true));
    }

    @Test
    void scarcityCeilingBands() {
        // Two bands: up to 0.5 at ceiling 2, then up to 1.0 at ceiling 8.
        MarketRules two = rules(1.0, 1.0, tiers(0.5, 2.0, 1.0, 8.0));
        // Depletion at or below the first band's end gives no lift, so the ceiling is 1.
        assertEquals(1.0, two.scarcityCeiling(0.5));
        assertEquals(4.0, two.scarcityCeiling(0.75), 1e-12); // 2 * (8 / 2)^0.5
        assertEquals(8.0, two.scarcityCeiling(3.0), 1e-12); // clamped to 1
        assertEquals(50 * Math.sqrt(60), DEF.scarcityCeiling(0.995), 1e-6);
        // When the last band ends below the depletion asked for, its ceiling still applies.
        assertEquals(8.0, rules(1.0, 1.0, tiers(0.5, 2.0, 0.8, 8.0)).scarcityCeiling(0.9), 1e-12); // last covers top
        assertEquals(3.0, rules(1.0, 1.0, tiers(0.5, 3.0)).scarcityCeiling(0.7));
        // Bands listed out of order leave no span to interpolate over, so the ceiling jumps
        // straight to 8.
        assertEquals(8.0, rules(1.0, 1.0, tiers(0.8, 2.0, 0.5, 8.0)).scarcityCeiling(0.9)); // no span: jump
        MarketRules none = rules(1.0, 1.0, List.of());
        // With no tiers there is no lift, and the base ceiling still comes from the rules' own 8.
        assertEquals(1.0, none.scarcityCeiling(0.99));
        assertEquals(8.0, none.baseCeiling());
    }

    @Test
    void parseNormalisesWeightsAndDropsBadEntries() {
        // Weights 45, 9 and 1 sum to 55, so the bands end at 45/55, 54/55 and 1.0.
        List<ScarcityTier> t = ScarcityTier.parse(List.of("45:1.0", "9:8.0", "1:50"));
        assertEquals(3, t.size());
        assertEquals(45 / 55.0, t.get(0).upTo(), 1e-12);
        assertEquals(54 / 55.0, t.get(1).upTo(), 1e-12);
        assertEquals(new ScarcityTier(1.0, 50.0), t.get(2));
        assertEquals(8.0, t.get(1).ceiling());
        // Only " 3 : 7 " survives, trimmed and normalised to end at 1.0; the rest are dropped as
        // having no colon, three parts, a non-number, a zero weight or a negative ceiling.
        assertEquals(List.of(new ScarcityTier(1.0, 7.0)),
                ScarcityTier.parse(List.of("abc", "1:2:3", "x:5", "0:5", "2:-1", " 3 : 7 ")));
        // Empty input and input with no valid entry both return the DEFAULT list itself.
        assertSame(ScarcityTier.DEFAULT, ScarcityTier.parse(List.of()));
        assertSame(ScarcityTier.DEFAULT, ScarcityTier.parse(List.of("-1:4")));
    }

    @Test
    void codecsRoundTrip() {
        MarketRules r = new MarketRules(0.7, 0.3, 1.5, false, true, 16, 3, 4, tiers(0.6, 2.0, 1.0, 9.0));
        FriendlyByteBuf buf = new FriendlyByteBuf();
        MarketRules.STREAM_CODEC.encode(buf, r);
        assertEquals(r, MarketRules.STREAM_CODEC.decode(buf));
        // Decoding consumed exactly the bytes written.
        assertEquals(0, buf.readableBytes());
        MarketRules.STREAM_CODEC.encode(buf, rules(1.0, 1.0, List.of()));
        // With an empty tier list, the tier count is the last int written, so overwriting the
        // final four bytes sets it to -5.
        buf.setInt(buf.writerIndex() - 4, -5); // a negative tier count reads as none
        assertEquals(List.of(), MarketRules.STREAM_CODEC.decode(buf).scarcityTiers());

        // A price above the int range and a negative supply must both round-trip unchanged.
        MarketEntry e = new MarketEntry(ResourceLocation.parse("x:y"), 1L << 40, 300, -2, Availability.OPERATOR);
        MarketEntry.STREAM_CODEC.encode(buf, e);
        assertEquals(e, MarketEntry.STREAM_CODEC.decode(buf));
        MarketEntry.STREAM_CODEC.encode(buf, e);
        // The availability is the last byte written; an unknown value 9 decodes as NORMAL.
        buf.setByte(buf.writerIndex() - 1, 9); // availability id out of range
        assertEquals(Availability.NORMAL, MarketEntry.STREAM_CODEC.decode(buf).availability());
    }
}
