/*
 * Declares every tunable setting for the market, price solver, creative-menu shop, infinite
 * sources, Delivery Required integration, onboarding and currency as static handles on a NeoForge
 * config spec. Each handle is created by chaining comment, then define or defineInRange or
 * defineListAllowEmpty, on one shared builder. Java runs these static initializers top to bottom,
 * so entries are registered in declaration order and SPEC is built only after all of them. The
 * dotted key prefixes, such as market, pricing, shop and delivery, group the entries into sections
 * of the config file, and ranges and validators bound what each handle can return.
 */
package com.lanvitor.ccn;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Pure holder of static handles: final and, with the private constructor below, never
 * instantiated, so callers read settings through the public fields.
 */
public final class CCNConfig {
    /**
     * Shared builder that every definition below appends to; it must be initialised before them,
     * which its position as the first static field guarantees.
     */
    private static final ModConfigSpec.Builder B = new ModConfigSpec.Builder();

    // ---- Market dynamics -------------------------------------------------

    public static final ModConfigSpec.DoubleValue ELASTICITY = B
            .comment("Price elasticity. price = base * (baseSupply / supply) ^ elasticity.",
                     "0 = fixed prices, 1 = strictly proportional to scarcity.")
            .defineInRange("market.elasticity", 0.6, 0.0, 4.0);

    /**
     * The bounds keep the multiplier strictly positive and at most 1. At the default 0.2 with
     * elasticity 0.6, the floor is reached once supply is about 5^(1/0.6) ≈ 14.6 times baseSupply;
     * any larger glut leaves the price at a fifth of base.
     */
    public static final ModConfigSpec.DoubleValue MIN_MULTIPLIER = B
            .comment("Hard floor on the scarcity multiplier, so a glutted market never goes free.")
            .defineInRange("market.minMultiplier", 0.2, 0.001, 1.0);

    /**
     * Each element must split on ':' into exactly two parts, so "90:8.0" passes while "90" or
     * "1:2:3" is rejected; the validator checks only that shape, not whether the parts are
     * numbers. The default weights total 100, so the bands cover 0.9, 0.09 and 0.01 of the
     * shortage. Under geometric interpolation, halfway through the middle band gives sqrt(8 × 50)
     * = 20x, not the arithmetic midpoint of 29x. The () -> "" supplier supplies the starting value
     * when a new element is added to the list.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> SCARCITY_TIERS = B
            .comment("How far prices can climb as a line runs out, as weight:ceiling bands.",
                     "The weights split the shortage: with the default, the first 90% of the pool",
                     "draining is capped at 8x, the next 9% climbs from 8x to 50x, and the last 1%",
                     "climbs from 50x to 3000x. So an ordinary shortage is an ordinary price rise,",
                     "and the eye-watering numbers need the shelves to be all but empty.",
                     "Interpolation is geometric, so a doubling costs the same whether it is 4x to 8x",
                     "or 400x to 800x. Weights are relative; 90:8.0 and 0.9:8.0 mean the same thing.")
            .defineListAllowEmpty("market.scarcityTiers",
                    List.of("90:8.0", "9:50.0", "1:3000.0"), () -> "",
                    obj -> obj instanceof String s && s.split(":").length == 2);

    /**
     * A fraction of the remaining shortfall restores it gradually, at a slowing rate: at the
     * default 0.5, a shortfall of 1000 gains 5 units in the first minute and leaves 995. At the
     * 100 upper bound, the whole shortfall returns in one minute, and at 0 raw materials never
     * restock.
     */
    public static final ModConfigSpec.DoubleValue RAW_RESTOCK_PERCENT_PER_MINUTE = B
            .comment("Percent of the shortfall that trickles back into RAW MATERIALS every minute.",
                     "Only items listed under raw_materials in a price sheet get this. Ore, ingots,",
                     "logs and stone are things the world keeps producing, so a shortage in them",
                     "should ease on its own; a shortage in machines or building blocks should not.",
                     "Keep it slow. The point is that a run on iron stays expensive long enough to be",
                     "worth mining and delivering, not that it fixes itself before anyone notices.",
                     "Restocking only ever fills a shortfall - a surplus players delivered is theirs",
                     "to keep, and never decays.")
            .defineInRange("rawMaterials.restockPercentPerMinute", 0.5, 0.0, 100.0);

    /**
     * A plain on/off flag that gates a display feature only; it does not change any price.
     */
    public static final ModConfigSpec.BooleanValue SHOW_MARKET_VALUE_IN_TAB = B
            .comment("Show the total market value in the tab player list footer.",
                     "Also available any time from /ccn market.")
            .define("market.showTotalValueInTabList", true);

    /**
     * When off, delivered goods are not credited to stock.
     */
    public static final ModConfigSpec.BooleanValue CONTRACT_RESTOCK = B
            .comment("Credit the market when a player completes a Delivery Required contract: the",
                     "goods they hauled in become stock other players can buy.",
                     "This is the ONLY thing that puts supply back. Nothing refills on a timer, so a",
                     "line nobody delivers gets steadily scarcer, up the market.scarcityTiers curve.")
            .define("contracts.restockOnDelivery", true);

    /**
     * Turning this off removes the fluid supply pools described here; FLUID_DEFAULT_BASE_SUPPLY is
     * read only for fluids that have a pool.
     */
    public static final ModConfigSpec.BooleanValue FLUID_MARKET = B
            .comment("Give fluids a supply pool too.",
                     "Fluids are never sold in the creative shop - there is no slot for them - so",
                     "their whole loop lives on the Delivery Required side: delivering a fluid",
                     "contract adds stock, buying fluid in bulk from a Market draws it down, and",
                     "Delivery Required's own fluid prices move with the result.")
            .define("fluids.enabled", true);

    /**
     * Measured in buckets, not millibuckets; the lower bound of 1 keeps the base supply nonzero,
     * since it sits in the numerator of the elasticity ratio.
     */
    public static final ModConfigSpec.IntValue FLUID_DEFAULT_BASE_SUPPLY = B
            .comment("Base supply, in buckets, for a fluid with no entry in the price sheets.")
            .defineInRange("fluids.defaultBaseSupply", 8192, 1, 1_000_000_000);

    /**
     * Multiplies the delivered item count: at 2.0, a 64-item delivery credits 128 units of supply,
     * and at 0.0 deliveries credit nothing.
     */
    public static final ModConfigSpec.DoubleValue CONTRACT_SUPPLY_PER_ITEM = B
            .comment("Units of supply credited per item delivered. Above 1 makes hauling the",
                     "efficient way to keep a line cheap; below 1 makes the market leaky.")
            .defineInRange("contracts.supplyPerDeliveredItem", 1.0, 0.0, 1000.0);

    /**
     * Used only for items the solver reached by no route; with the minimum of 0, such items would
     * be free.
     */
    public static final ModConfigSpec.IntValue DEFAULT_BASE_PRICE = B
            .comment("Fallback base price, in spurs, for items the solver could not reach at all.",
                     "Worth keeping in the same league as your anchors: with the shipped Delivery",
                     "Required sheet at a 3x market multiplier, cobblestone is 6 and iron is 45, so",
                     "24 sits sensibly in the middle rather than making unknown items suspiciously",
                     "cheap.")
            .defineInRange("market.defaultBasePrice", 24, 0, 1_000_000);

    /**
     * Lower bound 1 keeps baseSupply nonzero in the baseSupply / supply ratio.
     */
    public static final ModConfigSpec.IntValue DEFAULT_BASE_SUPPLY = B
            .comment("Fallback base supply for items with no price data.")
            .defineInRange("market.defaultBaseSupply", 4096, 1, 1_000_000_000);

    /**
     * When false, items with no explicit entry fall back to DEFAULT_BASE_PRICE instead of an
     * estimate.
     */
    public static final ModConfigSpec.BooleanValue ESTIMATE_MISSING_PRICES = B
            .comment("Derive a price for items with no explicit entry from rarity, stack size and",
                     "durability instead of using the flat default.")
            .define("market.estimateMissingPrices", true);

    // ---- Price resolution ------------------------------------------------

    public static final ModConfigSpec.BooleanValue USE_DELIVERY_PRICES = B
            .comment("Seed the market from Create Aeronautics: Delivery Required's own price sheets",
                     "in config/createdeliveryrequired-*-item-prices.toml. Those numbers are the",
                     "pack's curated truth and should anchor everything else.")
            .define("pricing.useDeliveryRequiredPrices", true);

    /**
     * -1 is the bottom of the allowed range, so the read-from-their-config sentinel passes
     * validation. Any other value is used as the multiplier itself: a sheet price of 15 at a
     * multiplier of 3 imports as 45.
     */
    public static final ModConfigSpec.DoubleValue DELIVERY_MULTIPLIER_OVERRIDE = B
            .comment("Delivery Required lists base prices and then multiplies them by",
                     "marketOffers.priceMultiplier at the till, so that multiplier is folded in when",
                     "importing. -1 reads it from their server config; set a number to override.")
            .defineInRange("pricing.deliveryMarketMultiplier", -1.0, -1.0, 1000.0);

    /**
     * When off, items without a sheet or tag price get the estimate or default instead of a
     * recipe-derived value.
     */
    public static final ModConfigSpec.BooleanValue RECIPE_PRICING = B
            .comment("Derive prices for everything else from the crafting graph, so any item from",
                     "any mod gets a value consistent with what it is made of.")
            .define("pricing.recipeDerivedPrices", true);

    /**
     * Worked loop: an ingot at 10 makes a block at 9 × 10 × 1.10 = 99, and that block crafts back
     * to ingots at 99 / 9 × 1.10 = 12.1 each. The loop costs more than the ingot it started from,
     * so the cheapest path stays put. The 1.001 lower bound keeps the markup strictly above 1,
     * even when edited.
     */
    public static final ModConfigSpec.DoubleValue CRAFTING_MARKUP = B
            .comment("Value added by one crafting step. Must be above 1.0, otherwise crafting loops",
                     "(ingot to block to ingot) would drive prices down forever.")
            .defineInRange("pricing.craftingMarkup", 1.10, 1.001, 10.0);

    /**
     * A flat amount added per recipe rather than a multiplier, so it weighs most on cheap smelted
     * outputs: 2 spurs on a 6-spur input is a third extra.
     */
    public static final ModConfigSpec.IntValue SMELTING_FEE = B
            .comment("Flat spurs added to smelting, blasting, smoking and campfire recipes for fuel.")
            .defineInRange("pricing.smeltingFee", 2, 0, 100_000);

    /**
     * Ranked last of the three fluid price sources named here; the range allows 0, which the
     * comment warns against.
     */
    public static final ModConfigSpec.IntValue DEFAULT_FLUID_PRICE = B
            .comment("Spurs per bucket for a fluid nothing has priced, used when costing a Create",
                     "processing recipe that consumes one. Free is the one answer that is certainly",
                     "wrong: a recipe read as costing nothing becomes the cheapest way to make its",
                     "output and drags everything downstream with it - which is how a bowl of rabbit",
                     "stew filled from a tank came out at 2 spurs.",
                     "Delivery Required's own fluid sheet wins over this, then a fluids block in any",
                     "ccn_prices file.")
            .defineInRange("pricing.defaultFluidPricePerBucket", 24, 0, 1_000_000);

    /**
     * An upper cap only, from 1 to 256 passes; a deep chain whose prices are still changing after
     * the last pass keeps whatever values it had reached.
     */
    public static final ModConfigSpec.IntValue MAX_SOLVER_PASSES = B
            .comment("Relaxation passes over the recipe graph. Deep modpack tech trees need more;",
                     "the solver stops early once nothing changes.")
            .defineInRange("pricing.maxSolverPasses", 24, 1, 256);

    /**
     * Each entry must parse as a resource location, checked through ResourceLocation.tryParse
     * returning non-null, so "create:splashing" is accepted while an id with uppercase letters is
     * rejected.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> IGNORED_RECIPE_TYPES = B
            .comment("Recipe types the price solver must not learn from.",
                     "The case this exists for is chance-based output: a recipe that yields an iron",
                     "nugget 12% of the time still reports one nugget per craft, and since the solver",
                     "takes the cheapest production path, that reading drags iron's price down with",
                     "it. Create's washing and haunting are the usual offenders.")
            .defineListAllowEmpty("pricing.ignoredRecipeTypes",
                    List.of("create:splashing", "create:haunting"), () -> "",
                    obj -> obj instanceof String s && ResourceLocation.tryParse(s) != null);

    /**
     * Off by default because it writes a file on every rebuild, not just on command.
     */
    public static final ModConfigSpec.BooleanValue EXPORT_ON_SOLVE = B
            .comment("Write the whole resolved price table to ccn-prices-export.json in the game",
                     "directory every time it is rebuilt. Handy while tuning a pack; noisy otherwise.",
                     "The same dump is available on demand from /ccn export.")
            .define("pricing.exportOnSolve", false);

    /**
     * Only lower-confidence prices are adjusted; by the rule stated here, curated numbers are
     * never changed. The worked ratios are nugget × 9 = ingot and ingot × 9 = block, with a dust
     * or plate set equal to about one ingot.
     */
    public static final ModConfigSpec.BooleanValue UNIFY_MATERIAL_FAMILIES = B
            .comment("Keep every form of the same material priced consistently, using the c: tags:",
                     "nine nuggets are worth an ingot, nine ingots are worth a storage block, and a",
                     "dust or plate of a metal is worth about an ingot of it.",
                     "This is what stops one mod's copy of a material from being worth a fraction of",
                     "another's. Modded machine recipes are mostly unreadable - almost no mod",
                     "implements the vanilla hook the solver reads, Mekanism included - so an item that",
                     "only its own machines produce gets the flat market.defaultBasePrice, and a steel",
                     "ingot ends up worth about the same as a dust. With this on it inherits from the",
                     "rest of its material instead.",
                     "Curated prices always win: a hand-written entry, a Delivery Required price or a",
                     "material-specific tag rule is never overwritten, and only lower-confidence",
                     "numbers - broad tag defaults and guesses - are pulled into line.")
            .define("pricing.unifyMaterialFamilies", true);

    /**
     * A no-op flag unless AlmostUnified is present, as stated; when on, anchors, recipes and
     * prices resolve to the copy AlmostUnified kept.
     */
    public static final ModConfigSpec.BooleanValue UNIFY_DUPLICATES = B
            .comment("Treat AlmostUnified's duplicates as the copy it kept.",
                     "AlmostUnified rewires a pack's recipes onto one steel ingot but leaves the other",
                     "five registered, so they reach the solver with their recipes taken away and fall",
                     "through to a guess - which then undercuts the real item in every ingredient slot",
                     "that accepts the tag. With this on, anchors, recipes and prices all resolve to",
                     "the kept copy. Does nothing without AlmostUnified installed.")
            .define("pricing.foldUnifiedDuplicates", true);

    /**
     * Affects purchasability only; hidden duplicates still carry the kept copy's price.
     */
    public static final ModConfigSpec.BooleanValue HIDE_UNIFIED_DUPLICATES = B
            .comment("Take AlmostUnified's duplicates off the shelves entirely, so the shop sells one",
                     "steel ingot rather than six identical ones. They are still priced, so tooltips",
                     "and Delivery Required quotes agree with the copy the pack kept; they just cannot",
                     "be bought. Off leaves them on sale at the kept copy's price.")
            .define("shop.hideUnifiedDuplicates", true);

    /**
     * Applies to recipe-derived prices only; bounded from 1 so no derived price can be zero.
     */
    public static final ModConfigSpec.IntValue MIN_DERIVED_PRICE = B
            .comment("Floor on any recipe-derived price, so a bulk output recipe cannot make",
                     "something worthless.")
            .defineInRange("pricing.minDerivedPrice", 1, 1, 1_000_000);

    // ---- Shop ------------------------------------------------------------

    public static final ModConfigSpec.BooleanValue SHOP_ENABLED = B
            .comment("Master switch: turn the creative menu into a shop.")
            .define("shop.enabled", true);

    /**
     * At the default 1.35, a market price of 100 costs 135 in the shop. The lower bound of 1.0
     * means the shop is never cheaper than the market price.
     */
    public static final ModConfigSpec.DoubleValue CONVENIENCE_FEE = B
            .comment("Markup applied to everything bought through the creative-menu shop, on top of",
                     "the market price. 1.35 = 35% more expensive than buying it delivered.")
            .defineInRange("shop.convenienceFee", 1.35, 1.0, 100.0);

    /**
     * Applies regardless of OPERATOR_PERMISSION_LEVEL, as stated; turning it off prices eggs like
     * other goods.
     */
    public static final ModConfigSpec.BooleanValue BLOCK_SPAWN_EGGS = B
            .comment("Spawn eggs can never be bought, by anyone, at any permission level.",
                     "A spawn egg is a mob farm in an item, so pricing one sensibly is hopeless: it is",
                     "worth whatever the mob it spawns drops, forever. Off makes them ordinary goods",
                     "priced like anything else.")
            .define("shop.blockSpawnEggs", true);

    /**
     * Sound effects only; turning this off changes no transaction outcome.
     */
    public static final ModConfigSpec.BooleanValue TRANSACTION_SOUNDS = B
            .comment("Play a sound when a purchase goes through, is refused, or something is binned.",
                     "These are deliberately not the villager trade sounds: the shop is a shop, not a",
                     "villager, and hearing one every click while stocking up got old fast.")
            .define("shop.transactionSounds", true);

    /**
     * Range 0 to 4 matches Minecraft's permission levels; the default 2 is the level vanilla uses
     * for cheat commands.
     */
    public static final ModConfigSpec.IntValue OPERATOR_PERMISSION_LEVEL = B
            .comment("Permission level a player needs to buy operator-only goods.")
            .defineInRange("shop.operatorPermissionLevel", 2, 0, 4);

    /**
     * Matching is by substring, so any item id containing "creative" anywhere, including mid-word,
     * is treated as operator-only. Blank strings are refused by the validator, since a blank
     * pattern is a substring of every id.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> OPERATOR_ID_PATTERNS = B
            .comment("Substrings that mark an item id as operator-only, on top of the op_only lists",
                     "in the price sheets. 'creative' catches create:creative_motor,",
                     "create:creative_crate, mekanism:creative_energy_cube and every other mod's",
                     "infinite-source block without having to enumerate them.")
            .defineListAllowEmpty("shop.operatorOnlyIdPatterns",
                    List.of("creative"), () -> "",
                    obj -> obj instanceof String s && !s.isBlank());

    /**
     * Off by default, so players in creative game mode get items without being charged, as stated.
     */
    public static final ModConfigSpec.BooleanValue CHARGE_IN_CREATIVE = B
            .comment("Charge players who are genuinely in creative game mode. Off by default so",
                     "operators keep a working creative menu.")
            .define("shop.chargeInCreativeMode", false);

    /**
     * When off, the saved-hotbar keys do not hand out free items.
     */
    public static final ModConfigSpec.BooleanValue ALLOW_HOTBAR_LOAD = B
            .comment("Allow the creative saved-hotbar keys to hand out free items.")
            .define("shop.allowSavedHotbarLoad", false);

    /**
     * The stated self-disable needs both JEI hooks attached; if either fails to attach, buying
     * through JEI stays off even with this set to true.
     */
    public static final ModConfigSpec.BooleanValue JEI_BUYING = B
            .comment("Let players buy from JEI's ingredient list at market price.",
                     "JEI is how anyone finds an item in a large pack, so its click-to-get is opened",
                     "up to everyone and charged instead of being creative/op only and free.",
                     "Turns itself off unless both JEI hooks attach, so a JEI update can never leave",
                     "the give side unpriced.")
            .define("shop.buyThroughJei", true);

    /**
     * When false, the price line shows only inside the shop screen.
     */
    public static final ModConfigSpec.BooleanValue SHOW_PRICES_EVERYWHERE = B
            .comment("Show the price line on item tooltips outside the shop screen too.")
            .define("shop.showPricesEverywhere", true);

    /**
     * Capped at 64, the usual maximum stack size; the minimum of 1 makes a right-click behave like
     * a single purchase.
     */
    public static final ModConfigSpec.IntValue BULK_BUY_COUNT = B
            .comment("How many items a right-click in the shop buys.")
            .defineInRange("shop.bulkBuyCount", 8, 1, 64);

    // ---- Infinite sources ------------------------------------------------

    public static final ModConfigSpec.BooleanValue INFINITE_SOURCES = B
            .comment("Shift-clicking a block in the shop grants an infinite source: it never runs",
                     "out, but every block placed is charged at the live market price.")
            .define("infinite.enabled", true);

    /**
     * Applied to each placement on top of the live price: at 1.5, a block priced 10 costs 15 to
     * place, and 0.0 makes placements free.
     */
    public static final ModConfigSpec.DoubleValue INFINITE_PRICE_MULTIPLIER = B
            .comment("Extra multiplier on each placement from an infinite source.")
            .defineInRange("infinite.priceMultiplier", 1.0, 0.0, 100.0);

    /**
     * A count of units, not spurs: at 5 with a unit price of 12, acquiring the source costs 60 up
     * front.
     */
    public static final ModConfigSpec.IntValue INFINITE_DEPOSIT = B
            .comment("Up-front cost of an infinite source, as a multiple of one unit's price.",
                     "0 = free to acquire, pay-as-you-place.")
            .defineInRange("infinite.upFrontUnits", 0, 0, 1000);

    // ---- Integration -----------------------------------------------------

    public static final ModConfigSpec.DoubleValue MARKET_PRICE_RATIO = B
            .comment("What a Delivery Required Market charges per item, as a fraction of this mod's",
                     "market price. Must stay below shop.convenienceFee or the creative menu would",
                     "be the cheap option and nobody would ever build an airship.")
            .defineInRange("delivery.marketPriceRatio", 0.70, 0.01, 10.0);

    /**
     * Worked with the defaults on a market price of 100: a contract pays 50, a Delivery Required
     * Market charges 70, and the creative shop charges 135. Each value is range-checked on its
     * own, so keeping this ordering is left to whoever edits the config.
     */
    public static final ModConfigSpec.DoubleValue CONTRACT_PAYOUT_RATIO = B
            .comment("What a contract pays per item, as a fraction of this mod's market price.",
                     "Keep it below delivery.marketPriceRatio: if a contract paid more than a Market",
                     "charges, buying a payload and immediately delivering it would print money.")
            .defineInRange("delivery.contractPayoutRatio", 0.50, 0.01, 10.0);

    /**
     * When off, Delivery Required's Market and Contractor keep their own payload caps, as stated,
     * and do not draw on this shared supply pool.
     */
    public static final ModConfigSpec.BooleanValue SHARED_DELIVERY_STOCK = B
            .comment("Make Delivery Required's Market and Contractor read the same supply pool as the",
                     "creative shop, instead of their own flat per-offer payload cap.",
                     "With this on the loop closes: a line is offered for bulk sale while it is in",
                     "surplus, buying it out at a Market drains the same stock the shop sells from, and",
                     "once it falls past the threshold it stops being sold and starts being asked for",
                     "in the Contractor instead. Off leaves both of their sides exactly as they ship.")
            .define("delivery.shareStockWithDeliveryRequired", true);

    /**
     * Dividing by basePrice makes the threshold a count of units worth a fixed amount of spurs: at
     * the default, a line with base price 100 switches at 2000 units and one at 24 at about 8333.
     * Compared with the 262144/price baseline, 200000/262144 ≈ 0.76, so a fresh line stays
     * marketable until roughly a quarter is sold.
     */
    public static final ModConfigSpec.IntValue MARKET_STOCK_VALUE = B
            .comment("How much a line's stock has to be worth, in spurs, before the market will sell",
                     "it in bulk: threshold = this / basePrice.",
                     "Above the threshold a line is in surplus, so it is listed in the Market terminal",
                     "for bulk purchase. At or below it the market is short, so it comes off sale and",
                     "rises to the top of the Contractor's board, where it pays the most to haul in.",
                     "The Contractor still asks for everything else too, further down the list.",
                     "Compare market.defaultBaseSupply's own relation, 262144/price: the default here",
                     "is lower, so a fresh line starts out marketable and turns into a contract once",
                     "roughly a quarter of it has been bought.")
            .defineInRange("delivery.marketStockValue", 200_000, 1, Integer.MAX_VALUE);

    /**
     * Also acts as a listing filter: 262144 / 1000 ≈ 262, which is where the roughly 260-spur
     * cut-off in the comment comes from.
     */
    public static final ModConfigSpec.IntValue MARKET_MINIMUM_ORDER = B
            .comment("Smallest order the Market terminal will accept. It is a bulk wholesaler, not a",
                     "shop: small amounts are what the creative menu is for, at the convenience fee.",
                     "A line is only listed at all if it has this much stock to sell, so raising it",
                     "narrows the terminal toward raw materials and cheap intermediates - with the",
                     "default only items under about 260 spurs carry 1000 in stock at baseline.",
                     "Set to 1 to let the terminal sell any quantity.")
            .defineInRange("delivery.marketMinimumOrder", 1_000, 1, 1_000_000);

    /**
     * With the default 1, a line holding exactly one unit is unbuyable; 0 lets the last unit be
     * sold.
     */
    public static final ModConfigSpec.IntValue MIN_BUYABLE_SUPPLY = B
            .comment("Stock at or below which a line cannot be bought at all, at any price.",
                     "The last unit of something is not for sale: a market with one iron ingot left in",
                     "it is out of iron, and the scarcity curve near zero produces numbers that are",
                     "arithmetic rather than prices. A line here is asked for in the Contractor",
                     "instead, which is the only way it comes back.")
            .defineInRange("market.minBuyableSupply", 1, 0, 1_000_000);

    /**
     * Granted once per player, as stated, so a later /sci disable is not undone.
     */
    public static final ModConfigSpec.BooleanValue GRANT_CREATIVE_INVENTORY = B
            .comment("Give every player Selective Creative Inventory access the first time they",
                     "join, so the shop is simply there on E without an operator running /sci enable",
                     "for each of them. Done once per player, so a later /sci disable sticks.")
            .define("onboarding.grantCreativeInventory", true);

    /**
     * Paid only to a player with no money anywhere; 0 turns the grant off.
     */
    public static final ModConfigSpec.IntValue STARTING_CAPITAL = B
            .comment("Spurs paid into a new player's Numismatics bank account so they can trade at",
                     "all. 4096 is one Sun. Granted once, and only to a player who has no money",
                     "anywhere - purse, bank or otherwise. Set to 0 to disable.")
            .defineInRange("onboarding.startingCapitalSpurs", 4096, 0, Integer.MAX_VALUE);

    /**
     * When off, only the purse is used for payment.
     */
    public static final ModConfigSpec.BooleanValue USE_BANK_ACCOUNT = B
            .comment("Try to pay from the player's Numismatics bank account when their purse is",
                     "short. Requires Create: Numismatics.")
            .define("currency.useBankAccount", true);

    /**
     * Applies only when Create: Numismatics is absent; when it is off as well, no virtual balance
     * is kept.
     */
    public static final ModConfigSpec.BooleanValue VIRTUAL_FALLBACK = B
            .comment("If Create: Numismatics is not installed, fall back to a virtual balance",
                     "stored in the world save so the mod is still usable standalone.")
            .define("currency.virtualBalanceFallback", true);

    /**
     * Separate from STARTING_CAPITAL, which pays into a Numismatics bank account; this one seeds
     * the virtual balance.
     */
    public static final ModConfigSpec.IntValue STARTING_VIRTUAL_BALANCE = B
            .comment("Spurs granted to a player the first time they use the virtual fallback.")
            .defineInRange("currency.startingVirtualBalance", 0, 0, Integer.MAX_VALUE);

    /**
     * Built last because Java runs static initializers in declaration order; a value defined below
     * this line would not be part of SPEC. The handles above read their values through this spec
     * once it has been loaded.
     */
    public static final ModConfigSpec SPEC = B.build();

    /**
     * Private so the class is never instantiated; only its static fields are used.
     */
    private CCNConfig() {}
}
