package com.lanvitor.ccn.market;

import com.lanvitor.ccn.CCN;
import com.lanvitor.ccn.CCNConfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Delivery Required's authored prices, imported as anchors so products are priced off a real number rather than a
 * guess derived from ingredients.
 * <p>
 * Both the contract and the market price sheets are read, and across the two a later entry wins.
 */
public final class DeliveryPrices {

    public static final String MARKET_FILE = "createdeliveryrequired-market-item-prices.toml";
    public static final String CONTRACT_FILE = "createdeliveryrequired-contract-item-prices.toml";
    public static final String SERVER_FILE = "createdeliveryrequired-server.toml";

    /**
     * Matches a quoted key, "=", then digits and dots only. Negative numbers, exponents and
     * trailing comments do not match, and the line is skipped. A value like 1.2.3 matches but
     * fails to parse.
     */
    private static final Pattern ENTRY = Pattern.compile("^\\s*\"([^\"]+)\"\\s*=\\s*([0-9.]+)\\s*$");
    private static final Pattern MULTIPLIER = Pattern.compile("^\\s*priceMultiplier\\s*=\\s*([0-9.]+)\\s*$");

    private DeliveryPrices() {}

    /** Item anchors from both sheets, with the pack's authored prices taking precedence over imported ones. */
    public static Map<ResourceLocation, Long> load(Map<String, Long> authoredContract, Map<String, Long> authoredMarket) {
        Map<ResourceLocation, Long> out = new HashMap<>();
        if (!CCNConfig.USE_DELIVERY_PRICES.get()) {
            return out;
        }
        Path configDir = FMLPaths.CONFIGDIR.get();
        // The market multiplier, applied to both sheets.
        double multiplier = multiplier(true);
        // Each sheet skips only the keys the pack authored for that same sheet. Any key it does
        // write is overwritten below anyway.
        readInto(configDir.resolve(CONTRACT_FILE), multiplier, out, authoredContract.keySet());
        // Read after the contract sheet, so the market sheet wins for items named in both.
        readInto(configDir.resolve(MARKET_FILE), multiplier, out, authoredMarket.keySet());

        // Items the pack authored keep their authored price.
        authoredContract.forEach((tradeId, anchor) -> {
            // Authored prices go in as given, without the multiplier.
            if (anchor > 0L && !isFluidKey(tradeId)) {
                ResourceLocation id = ResourceLocation.tryParse(tradeId);
                if (id != null) {
                    out.put(id, anchor);
                }
            }
        });
        // Applied after the contract prices, so an authored market price wins when both name an
        // item.
        authoredMarket.forEach((tradeId, anchor) -> {
            if (anchor > 0L && !isFluidKey(tradeId)) {
                ResourceLocation id = ResourceLocation.tryParse(tradeId);
                if (id != null) {
                    out.put(id, anchor);
                }
            }
        });

        // The map is also empty when the sheets exist but hold no usable item line and nothing was
        // authored.
        if (out.isEmpty()) {
            CCN.LOG.info("No Delivery Required price sheet found in {}", configDir);
        } else {
            CCN.LOG.info("Imported {} anchor prices from Delivery Required (x{} market multiplier)", out.size(), multiplier);
        }
        return out;
    }

    /** Whether a trade id names a fluid or a potion rather than an item. */
    public static boolean isFluidKey(String tradeId) {
        // A null id is treated as an item key and answers false.
        return tradeId != null && (tradeId.startsWith("fluid:")
                || tradeId.startsWith("liquid:")
                || tradeId.startsWith("potion:"));
    }

    /**
     * Delivery Required's per-bucket price for every fluid key either of its sheets anchors, keyed like the
     * market's anchors. No multiplier is applied.
     */
    public static Map<String, Long> loadFluidAnchors() {
        Map<String, Long> out = new HashMap<>();
        // Both the delivery import and the fluid market have to be on.
        if (!CCNConfig.USE_DELIVERY_PRICES.get() || !CCNConfig.FLUID_MARKET.get()) {
            return out;
        }
        Path configDir = FMLPaths.CONFIGDIR.get();
        readFluidsInto(configDir.resolve(CONTRACT_FILE), out);
        // Read second, so the market sheet's fluid prices win.
        readFluidsInto(configDir.resolve(MARKET_FILE), out);

        if (!out.isEmpty()) {
            CCN.LOG.info("Imported {} fluid anchors from Delivery Required", out.size());
        }
        return out;
    }

    private static void readFluidsInto(Path file, Map<String, Long> out) {
        for (String line : readLines(file)) {
            Matcher entry = ENTRY.matcher(line);
            // Later file, later anchor — same rule as the item import.
            if (entry.matches() && isFluidKey(entry.group(1))) {
                try {
                    double value = Double.parseDouble(entry.group(2));
                    if (value > 0) {
                        // Never below 1. For example, 0.3 rounds to 0 and is stored as 1.
                        out.put(entry.group(1), Math.max(1L, Math.round(value)));
                    }
                } catch (NumberFormatException ignored) {
                    // Malformed number: skip the line.
                }
            }
        }
    }

    /** One anchor as the sheet has it now, with the market multiplier applied; -1 when absent or not positive. */
    public static long currentAnchor(String tradeId, boolean market) {
        // Reads the file again on every call. Here the first matching line wins, whereas load
        // keeps the last one.
        Path file = FMLPaths.CONFIGDIR.get().resolve(market ? MARKET_FILE : CONTRACT_FILE);
        for (String line : readLines(file)) {
            Matcher entry = ENTRY.matcher(line);
            if (entry.matches() && entry.group(1).equals(tradeId)) {
                try {
                    double value = Double.parseDouble(entry.group(2));
                    // For example, 12.5 with a multiplier of 1.5 gives 18.75, rounded to 19.
                    return value <= 0 ? -1L : Math.max(1L, Math.round(value * multiplier(true)));
                } catch (NumberFormatException ignored) {
                    return -1L;
                }
            }
        }
        return -1L;
    }

    private static List<String> readLines(Path file) {
        // A missing file reads as no lines, so every caller treats it as an empty sheet.
        if (!Files.isRegularFile(file)) {
            return List.of();
        }
        try {
            return Files.readAllLines(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            CCN.LOG.warn("Could not read {}: {}", file.getFileName(), e.toString());
            return List.of();
        }
    }

    /**
     * The price multiplier Delivery Required applies to market or contractor offers.
     * <p>
     * For the market, a non-negative config override wins. Otherwise it is the {@code priceMultiplier} line of the
     * matching section in Delivery Required's server config, and 1.0 when the file or the line is missing.
     */
    public static double multiplier(boolean market) {
        double override = CCNConfig.DELIVERY_MULTIPLIER_OVERRIDE.get();
        // A negative override means none is set. The contractor multiplier ignores the override.
        if (market && override >= 0) {
            return override;
        }
        Path file = FMLPaths.CONFIGDIR.get().resolve(SERVER_FILE);
        if (!Files.isRegularFile(file)) {
            return 1.0D;
        }
        String wanted = market ? "[marketOffers]" : "[contractorOffers]";
        try {
            boolean inSection = false;
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                String trimmed = line.trim();
                // Any header ends the current section, including a nested one such as
                // [marketOffers.sub].
                if (trimmed.startsWith("[")) {
                    inSection = trimmed.equals(wanted);
                    continue;
                }
                if (!inSection) {
                    continue;
                }
                Matcher entry = MULTIPLIER.matcher(line);
                if (entry.matches()) {
                    // The first matching line in the section wins. An unparsable value falls to
                    // the catch below and gives 1.0.
                    return Double.parseDouble(entry.group(1));
                }
            }
            return 1.0D;
        } catch (IOException | NumberFormatException e) {
            CCN.LOG.warn("Could not read {}: {}", SERVER_FILE, e.toString());
            return 1.0D;
        }
    }

    private static void readInto(Path file, double multiplier, Map<ResourceLocation, Long> out, Set<String> skip) {
        for (String line : readLines(file)) {
            Matcher entry = ENTRY.matcher(line);
            if (!entry.matches()) {
                continue;
            }
            String key = entry.group(1);
            // Fluid keys are left to readFluidsInto, which applies no multiplier.
            if (isFluidKey(key) || skip.contains(key)) {
                continue;
            }
            ResourceLocation id = ResourceLocation.tryParse(key);
            if (id == null) {
                continue;
            }
            double value;
            try {
                value = Double.parseDouble(entry.group(2));
            } catch (NumberFormatException ignored) {
                continue;
            }
            if (value <= 0) {
                continue; // a non-positive price carries no useful anchor
            }
            // Overwrites, so a later sheet wins over an earlier one.
            out.put(id, Math.max(1L, Math.round(value * multiplier)));
        }
    }
}
