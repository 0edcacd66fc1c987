package com.lanvitor.ccn.market;

import com.lanvitor.ccn.CCN;

import java.util.ArrayList;
import java.util.List;

/**
 * One band of the scarcity curve.
 *
 * @param upTo    the cumulative fraction at or below which this tier applies
 * @param ceiling the ceiling value of this tier
 */
public record ScarcityTier(double upTo, double ceiling) {

    /** The curve used when no valid tier is configured. */
    public static final List<ScarcityTier> DEFAULT = List.of(
            new ScarcityTier(0.9, 8.0),
            new ScarcityTier(0.99, 50.0),
            new ScarcityTier(1.0, 3000.0));

    /**
     * Parse {@code weight:ceiling} strings into tiers. Each weight is a relative band and the weights are
     * normalized over their sum, so {@code ["45:1.0", "9:8.0", ...]} reads as ratios and needs no hand-computed
     * fractions. The final tier is pinned to 1.0 to absorb float drift.
     */
    public static List<ScarcityTier> parse(List<? extends String> entries) {
        List<double[]> raw = new ArrayList<>();
        double total = 0;
        for (String entry : entries) {
            String[] parts = entry.split(":");
            // Entries with no colon or more than one colon are rejected.
            if (parts.length != 2) {
                CCN.LOG.warn("Ignoring malformed scarcity tier '{}'; expected weight:ceiling", entry);
                continue;
            }
            try {
                double weight = Double.parseDouble(parts[0].trim());
                double ceiling = Double.parseDouble(parts[1].trim());
                // Non-positive or NaN weights and ceilings are dropped without a warning.
                if (weight > 0.0 && ceiling > 0.0) {
                    raw.add(new double[]{weight, ceiling});
                    total += weight;
                }
            } catch (NumberFormatException e) {
                CCN.LOG.warn("Ignoring unparseable scarcity tier '{}'", entry);
            }
        }
        if (raw.isEmpty() || total <= 0.0) {
            return DEFAULT;
        }

        List<ScarcityTier> tiers = new ArrayList<>(raw.size());
        double cumulative = 0;
        // Tiers keep the entry order and are not sorted. Example: "45:1.0", "9:8.0" and "1:50" sum
        // to 55, giving bounds of about 0.818, 0.982 and a pinned 1.0.
        for (int i = 0; i < raw.size(); i++) {
            cumulative += raw.get(i)[0] / total;
            // Pin the last band to exactly 1.0 so float drift can never leave a gap at the top; every lower
            // band uses its cumulative normalized weight.
            tiers.add(new ScarcityTier(i == raw.size() - 1 ? 1.0 : cumulative, raw.get(i)[1]));
        }
        // The returned list is immutable.
        return List.copyOf(tiers);
    }
}
