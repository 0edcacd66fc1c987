package com.lanvitor.ccn.market;

import com.lanvitor.ccn.CCN;
import com.lanvitor.ccn.CCNConfig;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Every data-driven piece of pricing knowledge, as one object.
 *
 * <p>It serves two audiences:
 * <ul>
 *   <li>{@link #define} answers the engine: "what does this item cost?"
 *       An item override wins; otherwise the solved price, or an estimate
 *       when the solver produced none.</li>
 *   <li>The availability predicates answer the market: "may this item be
 *       traded, and by whom?" Items are blocked, operator-only, or
 *       normally available.</li>
 * </ul>
 *
 * <p>{@link #solve(MinecraftServer)} builds seeds from the authored prices,
 * runs the recipe pricer over them, and publishes the resulting map.
 * Reloading data clears every cached result.
 *
 * <p>File format ({@code data/<namespace>/ccn_prices/*.json}):
 * <pre>
 * {
 *   "items": {
 *     "mymod:rare_alloy": { "base_price": 250, "base_supply": 512 },
 *     "mymod:iron_dust": 1
 *   },
 *   "fallback_items": {
 *     "some_mod:gem": { "base_price": 400 }
 *   },
 *   "tags": {
 *     "c:gems/amethyst": { "base_price": 40 }
 *   },
 *   "blocked": [ "otherstuff:junk_item", "#c:barrels/wooden" ],
 *   "op_only": [ "creative_addon:basic_ore" ],
 *   "raw_materials": [ "#c:ores" ],
 *   "fluids": { "tag:forge:fluids/honey": 30 }
 * }
 * </pre>
 */
public class PriceRegistry extends SimpleJsonResourceReloadListener {

    public static final String DIRECTORY = "ccn_prices";

    /**
     * Single shared instance; the private constructor keeps it the only one, so reload and solve
     * state live here.
     */
    public static final PriceRegistry INSTANCE = new PriceRegistry();

    /** A single item's pricing rules. Immutable. */
    public record Definition(long basePrice, long baseSupply) {}

    private final Map<ResourceLocation, Definition> byItem = new HashMap<>();
    private final Map<ResourceLocation, Definition> byFallbackItem = new HashMap<>();
    private final Map<ResourceLocation, Definition> byTag = new HashMap<>();

    private final Set<ResourceLocation> blockedItems = new HashSet<>();
    private final Set<ResourceLocation> blockedTags = new HashSet<>();
    private final Set<ResourceLocation> operatorItems = new HashSet<>();
    private final Set<ResourceLocation> operatorTags = new HashSet<>();
    private final Set<ResourceLocation> rawItems = new HashSet<>();
    private final Set<ResourceLocation> rawTags = new HashSet<>();

    // Keyed by the fluid key string exactly as written in the price files.
    private final Map<String, Long> fluidPrices = new HashMap<>();

    /**
     * Replaced as a whole map and never edited after publishing, so readers see either the old or
     * the new result. It starts empty, so until the first solve every item is estimated.
     */
    private volatile Map<Item, Long> solved = Map.of();

    /**
     * These caches fill lazily through computeIfAbsent and empty only through invalidate, so
     * config values they read stay in effect until the next invalidate.
     */
    private final Map<Item, Definition> resolved = new ConcurrentHashMap<>();
    private final Map<Item, MarketEntry.Availability> availabilityCache = new ConcurrentHashMap<>();
    private final Map<Item, Boolean> rawCache = new ConcurrentHashMap<>();

    private PriceRegistry() {
        super(new Gson(), DIRECTORY);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        // The solved map is not cleared here, so prices from the last solve stay in use until
        // solve runs again.
        byItem.clear();
        byFallbackItem.clear();
        byTag.clear();
        blockedItems.clear();
        blockedTags.clear();
        operatorItems.clear();
        operatorTags.clear();
        rawItems.clear();
        rawTags.clear();
        fluidPrices.clear();
        // Stale results derived from the previous files must not survive.
        invalidate();

        // A failing file is logged and skipped, but entries it added before the failure stay. A
        // key repeated across files keeps the value of the file read last.
        files.forEach((file, element) -> {
            try {
                readFile(element.getAsJsonObject());
            } catch (Exception e) {
                CCN.LOG.error("Failed to read price file {}", file, e);
            }
        });

        CCN.LOG.info("Loaded {} overrides, {} fallbacks, {} tag rules, {} restricted and {} raw-material rules",
                byItem.size(), byFallbackItem.size(), byTag.size(),
                blockedItems.size() + blockedTags.size() + operatorItems.size() + operatorTags.size(),
                rawItems.size() + rawTags.size());
    }

    private void readFile(JsonObject root) {
        if (root.has("items")) {
            root.getAsJsonObject("items").entrySet()
                    .forEach(e -> byItem.put(ResourceLocation.parse(e.getKey()), readDefinition(e.getValue())));
        }
        if (root.has("fallback_items")) {
            root.getAsJsonObject("fallback_items").entrySet()
                    .forEach(e -> byFallbackItem.put(ResourceLocation.parse(e.getKey()), readDefinition(e.getValue())));
        }
        if (root.has("tags")) {
            root.getAsJsonObject("tags").entrySet()
                    .forEach(e -> byTag.put(ResourceLocation.parse(e.getKey()), readDefinition(e.getValue())));
        }
        if (root.has("fluids")) {
            root.getAsJsonObject("fluids").entrySet()
                    .forEach(e -> fluidPrices.put(e.getKey(), e.getValue().getAsLong()));
        }

        readKeyList(root, "blocked", blockedItems, blockedTags);
        readKeyList(root, "op_only", operatorItems, operatorTags);
        readKeyList(root, "raw_materials", rawItems, rawTags);
    }

    public boolean isRawMaterial(Item item) {
        return rawCache.computeIfAbsent(item, i -> matches(i, BuiltInRegistries.ITEM.getKey(i), rawItems, rawTags));
    }

    private static void readKeyList(JsonObject root, String name, Set<ResourceLocation> items, Set<ResourceLocation> tags) {
        if (!root.has(name)) return;
        root.getAsJsonArray(name).forEach(e -> {
            String key = e.getAsString();
            // A leading "#" marks a tag; "#c:ores" becomes the tag c:ores.
            if (key.startsWith("#")) {
                tags.add(ResourceLocation.parse(key.substring(1)));
            } else {
                items.add(ResourceLocation.parse(key));
            }
        });
    }

    private Definition readDefinition(JsonElement element) {
        if (element.isJsonPrimitive()) {
            // A bare number is the price, and supply comes from the curve: 1 gives 262144.
            long price = element.getAsLong();
            return new Definition(price, supplyFor(price));
        }
        JsonObject o = element.getAsJsonObject();
        // A missing base_price takes the configured default, and a missing base_supply is derived
        // from whichever price was chosen.
        long price = o.has("base_price") ? o.get("base_price").getAsLong() : CCNConfig.DEFAULT_BASE_PRICE.get();
        long supply = o.has("base_supply") ? o.get("base_supply").getAsLong() : supplyFor(price);
        // Price floors at 0 and supply at 1. A zero price still seeds nothing in buildSeeds.
        return new Definition(Math.max(0, price), Math.max(1, supply));
    }

    // ---------------------------------------------------------------------
    // Solving
    // ---------------------------------------------------------------------

    /**
     * Builds the seeds, solves, and publishes. On failure the solved prices
     * are dropped and every item falls back to its per-item estimate.
     */
    public void solve(MinecraftServer server) {
        try {
            solveUnguarded(server);
        } catch (Throwable t) {
            // Catch Error, not just Exception, so linkage errors from an
            // integration degrade pricing instead of escaping.
            CCN.LOG.error("Price solving failed; falling back to per-item estimates. " +
                    "Prices will be rough but the world is fine.", t);
            // The solved map is dropped before invalidate, so no cached definition keeps a price
            // from the failed run.
            solved = Map.of();
            invalidate();
        }
    }

    private void solveUnguarded(MinecraftServer server) {
        // External state is reloaded before solving so the solve sees the
        // current pack.
        FluidMarket.reload();
        CreateRecipes.FluidPrices.load(fluidPrices);

        // Reloaded before buildSeeds because folding asks AlmostUnified for each item's target.
        AlmostUnified.reload();
        Seeds seeds = buildSeeds(MarketData.get(server));
        RecipePricer.Result result = RecipePricer.solve(server, seeds.prices(), PriceRegistry::estimatePrice);
        Map<Item, Long> prices = result.prices();

        // Family unification may change prices; changed items become seeds
        // and the chain is solved again around the correction.
        if (CCNConfig.UNIFY_MATERIAL_FAMILIES.get()) {
            // Copied because unify edits prices in place, and the diff below needs the values from
            // before.
            Map<Item, Long> before = Map.copyOf(prices);
            var report = MaterialFamilies.unify(prices, seeds.specific(), seeds.generic(), result.estimated());
            if (report.adjusted() > 0) {
                // Starts from the original seeds, so the second solve keeps all authored
                // knowledge, and corrections override it.
                Map<Item, Long> corrected = new LinkedHashMap<>(seeds.prices());
                Set<Item> specific = new HashSet<>(seeds.specific());
                prices.forEach((item, p) -> {
                    // An item missing from the copy also counts as changed, because the lookup
                    // gives null.
                    if (!p.equals(before.get(item))) {
                        corrected.put(item, p);
                        specific.add(item); // a correction is explicit knowledge
                    }
                });
                result = RecipePricer.solve(server, corrected, PriceRegistry::estimatePrice);
                prices = result.prices();
                // Only one correction pass runs; changes from this second unify are published
                // without another solve.
                MaterialFamilies.unify(prices, specific, seeds.generic(), result.estimated());
            }
        }

        // Published only after the whole solve succeeded.
        solved = prices;
        // Runs after the new map is set, so a define racing with it cannot cache a price from the
        // old map.
        invalidate();

        // Opt-in side effect for humans (sanity-checking prices): the
        // published market as JSON, in the game directory.
        if (CCNConfig.EXPORT_ON_SOLVE.get()) {
            var file = FMLPaths.GAMEDIR.get().resolve("ccn-prices-export.json");
            try {
                CCN.LOG.info("Exported {} prices to {}", exportTo(file), file);
            } catch (IOException e) {
                // A failed export only warns, because the prices are already published.
                CCN.LOG.warn("Price export failed: {}", e.toString());
            }
        }
    }

    /**
     * Solver seeds plus which seeded items name one material ({@code specific})
     * versus which only came from a tag naming a shape ({@code generic}).
     */
    private record Seeds(Map<Item, Long> prices, Set<Item> specific, Set<Item> generic) {}

    /**
     * Gathers pricing knowledge into solver seeds, in rising precedence: tag
     * prices, fallback items, delivery prices from authored trades, then
     * item overrides. With AlmostUnified active, seeds are folded onto each
     * family's target item.
     */
    private Seeds buildSeeds(MarketData data) {
        Map<Item, Long> seeds = new LinkedHashMap<>();
        Set<Item> specific = new HashSet<>();
        Set<Item> generic = new HashSet<>();

        // Authored tag prices seed every item in the tag.
        byTag.forEach((tag, definition) -> {
            // Seeds are put in rising precedence, so each later section overwrites earlier ones.
            // An item in several priced tags takes whichever tag comes last in HashMap order,
            // which is not defined, and it may land in both specific and generic.
            if (definition.basePrice() <= 0) return; // non-positive prices seed nothing
            // A path with a slash past its first character (c:ingots/iron)
            // names a material; a bare path (c:ingots) only a shape.
            boolean namesMaterial = tag.getPath().indexOf('/') > 0;
            forEachItemInTag(tag, item -> {
                seeds.put(item, definition.basePrice());
                (namesMaterial ? specific : generic).add(item);
            });
        });

        // Fallback entries overwrite tag seeds and are item-exact.
        byFallbackItem.forEach((id, definition) -> {
            Item item = BuiltInRegistries.ITEM.get(id);
            // An unknown id resolves to air in the defaulted item registry and is skipped.
            if (item != Items.AIR && definition.basePrice() > 0) {
                seeds.put(item, definition.basePrice());
                specific.add(item);
                generic.remove(item);
            }
        });

        // Delivery prices from authored trades, item-exact as well.
        DeliveryPrices.load(
                data.authoredTrades(false),
                data.authoredTrades(true)).forEach((id, price) -> {
            Item item = BuiltInRegistries.ITEM.get(id);
            if (item != Items.AIR) {
                seeds.put(item, price);
                specific.add(item);
                generic.remove(item); // explicit: this delivery is the asset
            }
        });

        // Explicit item entries are one item each and outrank anything a tag
        // could say.
        byItem.forEach((id, definition) -> {
            Item item = BuiltInRegistries.ITEM.get(id);
            if (item != Items.AIR && definition.basePrice() > 0) {
                seeds.put(item, definition.basePrice());
                specific.add(item);
                generic.remove(item);
            }
        });

        if (!AlmostUnified.active()) return new Seeds(seeds, specific, generic);

        // One representative per line, priced at the cheapest seed any
        // member was given.
        Map<Item, Long> folded = new LinkedHashMap<>();
        // Seeds of 12 and 9 on two members of one family give the target 9.
        seeds.forEach((item, price) -> folded.merge(AlmostUnified.target(item), price, Math::min));
        // Sets are folded too, so a target may be in both sets if its members came from different
        // kinds of entry.
        return new Seeds(folded, fold(specific), fold(generic));
    }

    private static Set<Item> fold(Set<Item> items) {
        Set<Item> out = new HashSet<>(items.size());
        items.forEach(item -> out.add(AlmostUnified.target(item)));
        return out;
    }

    /** Runs the action for each item currently in the tag, if the tag exists. */
    private static void forEachItemInTag(ResourceLocation tag, Consumer<Item> action) {
        var key = TagKey.create(BuiltInRegistries.ITEM.key(), tag);
        BuiltInRegistries.ITEM.getTag(key).ifPresent(holders -> {
            for (var holder : holders) {
                action.accept(holder.value());
            }
        });
    }

    // ---------------------------------------------------------------------
    // Engine-facing: the resolved price list
    // ---------------------------------------------------------------------

    public Definition define(Item item) {
        // resolve must not write to resolved, because it runs inside computeIfAbsent.
        return resolved.computeIfAbsent(item, this::resolve);
    }

    /** Drops the resolved, availability and raw-material caches. */
    public void invalidate() {
        resolved.clear();
        availabilityCache.clear();
        rawCache.clear();
    }

    private Definition resolve(Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);

        Definition explicit = byItem.get(id);
        // An override wins even at price 0, although such an entry seeded nothing.
        if (explicit != null) return explicit;

        Long solvedPrice = solved.get(item);
        long price = solvedPrice != null ? solvedPrice : estimatePrice(item);
        return new Definition(price, baseSupplyFor(item, price));
    }

    /**
     * Base supply for an item without an item override: the fallback entry's,
     * else the first matching tag rule's, else the price-derived curve.
     */
    private long baseSupplyFor(Item item, long price) {
        Definition fallback = byFallbackItem.get(BuiltInRegistries.ITEM.getKey(item));
        if (fallback != null) return fallback.baseSupply();
        return tagSupply(item).orElse(supplyFor(price));
    }

    /** Base supply of the first authored tag rule the item matches, if any. */
    private OptionalLong tagSupply(Item item) {
        // Skips building a stack when there are no tag rules.
        if (byTag.isEmpty()) return OptionalLong.empty();
        var stack = new ItemStack(item);
        // When several tags match, which one is first follows HashMap order and is not defined.
        for (var entry : byTag.entrySet()) {
            if (stack.is(TagKey.create(BuiltInRegistries.ITEM.key(), entry.getKey())))
                return OptionalLong.of(entry.getValue().baseSupply());
        }
        return OptionalLong.empty();
    }

    // ---------------------------------------------------------------------
    // Market-facing: who may trade, and how visibly
    // ---------------------------------------------------------------------

    public MarketEntry.Availability availability(Item item) {
        return availabilityCache.computeIfAbsent(item, this::resolveAvailability);
    }

    private MarketEntry.Availability resolveAvailability(Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        // The order sets precedence: blocked in any form wins over operator-only.
        if (matches(item, id, blockedItems, blockedTags)) return MarketEntry.Availability.BLOCKED;
        // Non-target copies of a unified material are hidden when configured.
        if (CCNConfig.HIDE_UNIFIED_DUPLICATES.get() && AlmostUnified.duplicate(item)) return MarketEntry.Availability.BLOCKED;
        if (CCNConfig.BLOCK_SPAWN_EGGS.get() && isSpawnEgg(item, id)) return MarketEntry.Availability.BLOCKED;
        // Patterns match as substrings of the path only, never the namespace.
        if (matches(item, id, operatorItems, operatorTags) || matchesOperatorPattern(id)) {
            return MarketEntry.Availability.OPERATOR;
        }
        return MarketEntry.Availability.NORMAL;
    }

    private static boolean isSpawnEgg(Item item, ResourceLocation id) {
        // Also catches third-party eggs that bypass the SpawnEggItem class
        // and only follow the naming convention.
        return item instanceof SpawnEggItem || id.getPath().endsWith("spawn_egg");
    }

    private static boolean matches(Item item, ResourceLocation id, Set<ResourceLocation> items, Set<ResourceLocation> tags) {
        if (items.contains(id)) return true;
        // Avoids building a stack when no tags are listed.
        if (tags.isEmpty()) return false;
        var stack = new ItemStack(item);
        for (ResourceLocation tag : tags) {
            if (stack.is(TagKey.create(BuiltInRegistries.ITEM.key(), tag))) return true;
        }
        return false;
    }

    private static boolean matchesOperatorPattern(ResourceLocation id) {
        for (String pattern : CCNConfig.OPERATOR_ID_PATTERNS.get()) {
            if (id.getPath().contains(pattern)) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------------
    // Defaults
    // ---------------------------------------------------------------------

    /**
     * Base stock for a price. Cheap goods stock deep, expensive ones
     * shallow; non-positive prices get the configured default.
     */
    private static long supplyFor(long price) {
        if (price <= 0) return CCNConfig.DEFAULT_BASE_SUPPLY.get();
        // 262144 / price, held in [64, 262144]. Price 100 gives 2621; price 4096 or more gives 64.
        return Math.clamp(262_144L / Math.max(1, price), 64, 262_144);
    }

    /**
     * Rough price for an item without an authored or solved price, from its
     * rarity, stack size, durability and traits. Never throws: any failure
     * yields the configured default price.
     */
    public static long estimatePrice(Item item) {
        try {
            return estimateUnguarded(item);
        } catch (Throwable t) {
            CCN.LOG.warn("Could not estimate a price for {} ({}); using the default",
                    BuiltInRegistries.ITEM.getKey(item), t.toString());
            return CCNConfig.DEFAULT_BASE_PRICE.get();
        }
    }

    private static long estimateUnguarded(Item item) {
        // With estimation off, every unpriced item costs the flat default.
        if (!CCNConfig.ESTIMATE_MISSING_PRICES.get()) return CCNConfig.DEFAULT_BASE_PRICE.get();

        ItemStack stack = new ItemStack(item);
        // With a default of 10, an uncommon item with stack 16 that is a block gives 10 × 6 × 2 ×
        // 0.75 = 90.
        double price = CCNConfig.DEFAULT_BASE_PRICE.get();

        Rarity rarity = stack.getRarity();
        price *= switch (rarity) {
            case COMMON -> 1.0;
            case UNCOMMON -> 6.0;
            case RARE -> 24.0;
            case EPIC -> 96.0;
            // Any other rarity value is priced like uncommon.
            default -> 6.0;
        };
        int maxStack = item.getDefaultMaxStackSize();
        if (maxStack == 1) {
            price *= 4.0;
        } else if (maxStack <= 16) {
            price *= 2.0;
        }

        int durability = stack.getOrDefault(DataComponents.MAX_DAMAGE, 0);
        // Durability 250 doubles the price. A common, unstackable tool with 1561 uses at default
        // 10 gives 10 × 4 × 7.244 ≈ 290.
        if (durability > 0) price *= 1.0 + durability / 250.0;
        if (stack.has(DataComponents.FIRE_RESISTANT)) price *= 2.0; // Netherite tier signal
        if (item instanceof BlockItem) price *= 0.75;
        // Never below 1, so estimated prices are always positive.
        return Math.max(1, Math.round(price));
    }

    // ---------------------------------------------------------------------
    // Export
    // ---------------------------------------------------------------------

    /**
     * Writes every item's resolved base price and supply as JSON, under
     * {@code items} in the same shape as the datapack files, followed by a
     * diagnostic {@code _fluids} block. Returns the number of items written.
     */
    public int exportTo(Path file) throws IOException {
        List<Map.Entry<ResourceLocation, Definition>> rows = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR) continue;
            // Goes through define, so exporting fills the resolved cache for every item.
            rows.add(Map.entry(BuiltInRegistries.ITEM.getKey(item), define(item)));
        }

        // Sorted by string form so repeated exports of the same pack differ only where prices did.
        rows.sort(Map.Entry.comparingByKey((a, b) -> a.toString().compareTo(b.toString())));

        Files.createDirectories(file.getParent());
        try (var writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            // Streamed rather than built in memory: a heavily-modded pack
            // has many items.
            writer.write("{\n  \"items\": {\n");
            for (int i = 0; i < rows.size(); i++) {
                var row = rows.get(i);
                writer.write("    \"" + row.getKey() + "\": { \"base_price\": "
                        + row.getValue().basePrice() + ", \"base_supply\": "
                        + row.getValue().baseSupply() + " }");
                // No comma after the last entry, so the output stays valid JSON even when the list
                // is empty.
                writer.write(i == rows.size() - 1 ? "\n" : ",\n");
            }
            writer.write("  },\n");

            // Fluid state is diagnostic, not loadable data, and the
            // underscore says so: base_price is the anchor, base_supply and
            // supply the fluid market's current stock levels.
            writer.write("  \"_fluids\": {\n");
            List<String> fluidIds = new ArrayList<>(FluidMarket.anchors().keySet());
            Collections.sort(fluidIds);
            for (int i = 0; i < fluidIds.size(); i++) {
                String id = fluidIds.get(i);
                writer.write("    \"" + id + "\": { \"base_price\": " + FluidMarket.anchors().get(id)
                        + ", \"base_supply\": " + FluidMarket.baseSupply(id)
                        + ", \"supply\": " + FluidMarket.supply(id) + " }");
                writer.write(i == fluidIds.size() - 1 ? "\n" : ",\n");
            }
            writer.write("  }\n}\n");
        }
        return rows.size();
    }
}
