package com.lanvitor.ccn.market;

/**
 * The pricing law, in relative form: the unit price is the item's base price
 * times {@code (baseSupply / supply)^elasticity}, clamped to the rules'
 * bounds and raised by the scarcity ceiling when stock is depleted.
 *
 * <p>Supplies below {@link #MIN_SUPPLY} behave as if they were exactly that.
 */
public final class PriceEngine {

    /** Floor applied to the current supply when computing multipliers. */
    public static final long MIN_SUPPLY = 1L;

    /** Batches above this size are integrated with this many samples. */
    private static final int MAX_SAMPLES = 512;

    private PriceEngine() {}

    /** Multiplier for a given supply: the power law clamped between the
     *  rules' minimum multiplier and base ceiling, lifted to the scarcity
     *  ceiling when that one exceeds 1. */
    public static double multiplier(long baseSupply, long supply, MarketRules rules) {
        // Flooring both values avoids a division by zero and keeps the ratio positive.
        long s = Math.max(supply, MIN_SUPPLY);
        long b = Math.max(baseSupply, MIN_SUPPLY);
        // For example, base 100, supply 50 and elasticity 1 give (100 / 50)^1 = 2.0.
        double raw = Math.pow((double) b / s, rules.elasticity());
        double ordinary = Math.clamp(raw, rules.minMultiplier(), rules.baseCeiling());
        // Depletion proportion: 0 at or above the base supply, approaching 1
        // as the supply runs out.
        double depletion = 1.0 - Math.clamp((double) s / b, 0.0, 1.0);
        double scarce = rules.scarcityCeiling(depletion);
        // The scarcity ceiling can only raise the price, never lower it below the ordinary
        // multiplier.
        return scarce > 1.0 ? Math.max(ordinary, scarce) : ordinary;
    }

    /** Current unit price of one item (0 when the item has no base price,
     *  otherwise at least 1). */
    public static long unitPrice(MarketEntry entry, MarketRules rules) {
        if (entry.basePrice() <= 0) return 0;
        double p = entry.basePrice() * multiplier(entry.baseSupply(), entry.supply(), rules);
        return Math.max(1L, Math.round(p));
    }

    /** Unit price at a shop: the unit price scaled by the convenience fee
     *  (0 when unpriced, otherwise at least 1). */
    public static long shopUnitPrice(MarketEntry entry, MarketRules rules) {
        long unit = unitPrice(entry, rules);
        if (unit == 0) return 0;
        return Math.max(1L, Math.round(unit * rules.convenienceFee()));
    }

    /** Cost to buy {@code count} items as one transfer: the area under the
     *  price curve between the current supply and supply minus count,
     *  optionally scaled by the convenience fee. */
    public static long buyCost(MarketEntry entry, int count, MarketRules rules, boolean withFee) {
        if (entry.basePrice() <= 0 || count <= 0) return 0;
        double total = integrate(entry, count, -1, rules);
        if (withFee) total *= rules.convenienceFee();
        // Flooring at count charges at least 1 per item even when the integral rounds lower.
        return Math.max(count, Math.round(total)); // never below 1 per item
    }

    /** Revenue for selling {@code count} items as one transfer. */
    public static long sellRevenue(MarketEntry entry, int count, MarketRules rules) {
        if (entry.basePrice() <= 0 || count <= 0) return 0;
        // Unlike buying, this has no per-item floor, so revenue can round to 0.
        return Math.round(integrate(entry, count, +1, rules));
    }

    /** Numeric integral of the unit price over the batch, walking the supply
     *  down (direction -1) or up (+1), sampled at the midpoints of at most
     *  {@link #MAX_SAMPLES} equal slices. */
    private static double integrate(MarketEntry entry, int count, int direction, MarketRules rules) {
        int samples = Math.min(count, MAX_SAMPLES);
        // For example, 1024 items use 512 slices of 2. Counts up to 512 use slices of 1, with
        // offsets 0, 1, 2 and so on, so the first item is priced at the current supply.
        double per = (double) count / samples;
        double total = 0;
        for (int s = 0; s < samples; s++) {
            // When buying, the supply can pass below zero; multiplier floors it at MIN_SUPPLY.
            long at = entry.supply() + direction * (long) Math.floor((s + 0.5) * per);
            total += per * entry.basePrice() * multiplier(entry.baseSupply(), at, rules);
        }
        return total;
    }
}
