/*
 * Boots a game with a datapack price sheet and three config price files, then checks how
 * PriceRegistry solves every item's base price and supply from them. Explicit sheet entries win
 * over fallbacks and contract prices; other items are derived from recipes with a markup, from
 * material families or from an estimate. Error output written during boot is captured so the
 * solver's log lines can be checked. Later tests re-solve with a config override, rewrite the
 * sheets and reload, and export the solved table to JSON, restoring the original files and flags
 * in finally blocks so test order does not matter.
 */
package com.lanvitor.ccn.market;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.TestGame;
import com.lanvitor.ccn.client.ClientMarket;
import com.lanvitor.ccn.market.MarketEntry.Availability;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J2 price solving at server start, J8 re-solving on reload, J9 the export. */
class PriceSolvingTest {
    /**
     * The %d fills in the cobblestone price, so reload tests can change it from 2 to 3 and back.
     */
    static final String SHEET = """
            { "items": { "minecraft:cobblestone": %d, "minecraft:redstone": { "base_price": 8, "base_supply": 500 } },
              "fallback_items": { "minecraft:oak_log": { "base_price": 12 }, "minecraft:cobblestone": 50,
                                  "minecraft:diamond": 999 },
              "tags": { "c:ingots/netherite": { "base_price": 500, "base_supply": 70 } },
              "blocked": [ "#c:ores" ], "op_only": [ "minecraft:ender_pearl" ],
              "raw_materials": [ "minecraft:redstone" ], "fluids": { "minecraft:lava": 50 } }""";
    /**
     * The %d fills in the diamond price; water is pinned at 7.
     */
    static final String MARKET_SHEET = "\"minecraft:diamond\" = %d\n\"fluid:minecraft:water\" = 7\n";
    static Minecraft mc;
    static Path dir;
    static String log;

    @BeforeAll
    static void boot() {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Boot output is redirected into a buffer so the solver's log lines can be checked later;
        // the real stream is put back in finally even if boot fails.
        System.setErr(new PrintStream(captured, true));
        try {
            mc = TestGame.start(d -> {
                // The game directory is only known inside this callback, so it is kept for the
                // sheet paths and the export file.
                dir = d;
                TestGame.write(sheet(), String.format(SHEET, 2));
                // The contractor multiplier is 5 and the market multiplier is 3; the expected
                // prices below show only the 3 is applied.
                TestGame.write(d.resolve("config/createdeliveryrequired-server.toml"),
                        "[contractorOffers]\npriceMultiplier = 5.0\n[marketOffers]\npriceMultiplier = 3.0\n");
                // Redstone's 99 here is beaten by the sheet's own entry of 8.
                TestGame.write(d.resolve("config/createdeliveryrequired-contract-item-prices.toml"),
                        "\"minecraft:diamond\" = 50\n\"minecraft:iron_ingot\" = 15\n\"minecraft:redstone\" = 99\n");
                TestGame.write(marketSheet(), String.format(MARKET_SHEET, 100));
            }, true, GameType.SURVIVAL);
        } finally {
            System.setErr(err);
        }
        log = captured.toString();
    }

    static Path sheet() { return dir.resolve("saves/world/datapacks/test/data/testpack/ccn_prices/prices.json"); }

    static Path marketSheet() { return dir.resolve("config/createdeliveryrequired-market-item-prices.toml"); }

    /** A recipe with a fluid ingredient, read the way Create's recipes are. */
    record FluidRecipe(List<SizedFluidIngredient> getFluidIngredients) implements Recipe<RecipeInput> {
        /**
         * Reports the crafting type and an empty result; only the fluid ingredients are read.
         */
        public RecipeType<?> getType() { return RecipeType.CRAFTING; }

        public ItemStack getResultItem(HolderLookup.Provider registries) { return ItemStack.EMPTY; }
    }

    static long price(Item item) { return PriceRegistry.INSTANCE.define(item).basePrice(); }

    static long supply(Item item) { return PriceRegistry.INSTANCE.define(item).baseSupply(); }

    @Test
    void sheetsSolvedAtServerStart() {
        // Item entries (bare number and object) outrank fallbacks and Delivery Required; a bare number's supply is
        // 262144 / price.
        assertEquals(2, price(Items.COBBLESTONE));
        // A bare number sets supply to 262144 / price, so price 2 gives 131072.
        assertEquals(262_144 / 2, supply(Items.COBBLESTONE));
        assertEquals(8, price(Items.REDSTONE));
        assertEquals(500, supply(Items.REDSTONE));
        assertEquals(12, price(Items.OAK_LOG));
        assertEquals(262_144 / 12, supply(Items.OAK_LOG));
        assertEquals(500, price(Items.NETHERITE_INGOT), "material tag rule");
        assertEquals(70, supply(Items.NETHERITE_INGOT));
        // Delivery Required: market sheet wins over contract sheet, both x3 from [marketOffers], over fallback 999.
        assertEquals(300, price(Items.DIAMOND));
        assertEquals(45, price(Items.IRON_INGOT));
        // Recipes with the 1.10 markup; smelting adds the 2-spur fee.
        long planks = Math.round(12 * 1.1 / 4);
        long stick = Math.round(2 * planks * 1.1 / 4);
        assertEquals(planks, price(Items.OAK_PLANKS));
        assertEquals(stick, price(Items.STICK));
        // 3 planks at 3, 4 cobblestone at 2, an iron ingot at 45 and redstone at 8 sum to 70; ×
        // 1.1 gives 77.
        assertEquals(Math.round((3 * planks + 4 * 2 + 45 + 8) * 1.1), price(Items.PISTON));
        assertEquals(Math.round((2 * 300 + stick) * 1.1), price(Items.DIAMOND_SWORD));
        // Stone is cobblestone 2 × 1.1 = 2.2, plus the 2-spur smelting fee, rounding to 4.
        assertEquals(Math.round(2 * 1.1 + 2), price(Items.STONE));
        long bucket = Math.round(3 * 45 * 1.1);
        assertEquals(bucket, price(Items.BUCKET));
        assertEquals(bucket + 7, price(Items.WATER_BUCKET), "Delivery Required fluid anchor");
        assertEquals(bucket + 50, price(Items.LAVA_BUCKET), "sheet fluid price");
        // The ingredient lists flowing lava before the source, yet the cost comes from lava's
        // sheet price of 50.
        assertEquals(50, CreateRecipes.fluidInputCost(new FluidRecipe(List.of(
                new SizedFluidIngredient(List.of(Fluids.FLOWING_LAVA, Fluids.LAVA), 1000)))), "source, not flowing");
        // Material family: derived/guessed iron forms follow the quoted ingot, not their recipes.
        assertEquals(5, price(Items.IRON_NUGGET));
        assertEquals(9 * 45, price(Items.IRON_BLOCK));
        assertEquals(45, price(Items.RAW_IRON));
        // Estimates from the default 24: rarity, stack size, durability, fire resistance, block.
        assertEquals(24 * 2, price(Items.ENDER_PEARL));
        assertEquals(24 * 24, price(Items.NETHER_STAR));
        assertEquals(Math.round(24 * 96 * 0.75), price(Items.COMMAND_BLOCK));
        assertEquals(Math.round(24 * 6 * 4 * (1 + 432 / 250.0)), price(Items.ELYTRA));
        // The netherite tag rule sets its price to 500, but the plain estimate ignores sheets and
        // gives 24 × 2.
        assertEquals(24 * 2, PriceRegistry.estimatePrice(Items.NETHERITE_INGOT), "fire resistant");
    }

    @Test
    void availabilityAndRawMaterials() {
        var registry = PriceRegistry.INSTANCE;
        // Iron ore is blocked through the #c:ores tag in the sheet's blocked list.
        assertEquals(Availability.BLOCKED, registry.availability(Items.IRON_ORE), "#c:ores blocked");
        assertEquals(Availability.OPERATOR, registry.availability(Items.ENDER_PEARL));
        assertEquals(Availability.BLOCKED, registry.availability(Items.PIG_SPAWN_EGG), "spawn eggs");
        assertEquals(Availability.NORMAL, registry.availability(Items.PISTON));
        assertTrue(registry.isRawMaterial(Items.REDSTONE));
        // Stone counts as raw even though only redstone is listed; redstone is listed and diamond
        // is not.
        assertTrue(registry.isRawMaterial(Items.STONE));
        assertFalse(registry.isRawMaterial(Items.DIAMOND));
        assertTrue(log.contains("Raw-material check: iron_ingot=true cobblestone=true piston=false"), log);
        assertTrue(log.contains("Scarcity curve"), log);
        assertTrue(log.contains("Total market value: "), log);
    }

    @Test
    void deliveryMultiplierOverrideWinsOverServerFile() {
        // An override of 2 replaces the market multiplier of 3: diamond 100 × 2 = 200, iron 15 × 2
        // = 30.
        CCNConfig.DELIVERY_MULTIPLIER_OVERRIDE.set(2.0);
        try {
            PriceRegistry.INSTANCE.solve(TestGame.server(mc));
            assertEquals(200, price(Items.DIAMOND));
            assertEquals(30, price(Items.IRON_INGOT));
        } finally {
            // -1 turns the override off, and the re-solve in finally puts prices back at their ×3
            // values.
            CCNConfig.DELIVERY_MULTIPLIER_OVERRIDE.set(-1.0);
            PriceRegistry.INSTANCE.solve(TestGame.server(mc));
        }
        assertEquals(300, price(Items.DIAMOND));
    }

    @Test
    void reloadsResolveAndResync() {
        try {
            TestGame.write(marketSheet(), String.format(MARKET_SHEET, 200));
            assertEquals(List.of("[chat] Prices re-solved and every player re-synced"), TestGame.play(mc, "/ccn reload"));
            // Rewriting the market sheet to 200 and running /ccn reload gives 200 × 3 = 600, on
            // the server and in the client copy.
            assertEquals(600, price(Items.DIAMOND));
            assertEquals(600, ClientMarket.INSTANCE.entry(Items.DIAMOND).basePrice());

            TestGame.write(sheet(), String.format(SHEET, 3));
            // The datapack sheet is only picked up by /reload; stone then follows the new
            // cobblestone: 3 × 1.1 + 2 = 5.3, rounding to 5.
            TestGame.play(mc, "/reload");
            assertEquals(3, price(Items.COBBLESTONE));
            assertEquals(3, ClientMarket.INSTANCE.entry(Items.COBBLESTONE).basePrice());
            assertEquals(Math.round(3 * 1.1 + 2), price(Items.STONE));
        } finally {
            // Both sheets go back to their boot values and a reload re-solves, so later tests see
            // cobblestone at 2 and diamond at 300.
            TestGame.write(marketSheet(), String.format(MARKET_SHEET, 100));
            TestGame.write(sheet(), String.format(SHEET, 2));
            TestGame.play(mc, "/reload");
        }
        assertEquals(2, price(Items.COBBLESTONE));
        assertEquals(300, price(Items.DIAMOND));
    }

    @Test
    void exportWritesSortedPricesAndFluids() throws IOException {
        Path file = dir.resolve("ccn-prices-export.json");
        List<String> shown = TestGame.play(mc, "/ccn export");
        JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        JsonObject items = root.getAsJsonObject("items");
        List<String> ids = new ArrayList<>(items.keySet());
        // The exported item ids must already be in sorted order.
        assertEquals(ids.stream().sorted().toList(), ids);
        assertFalse(ids.contains("minecraft:air"));
        assertEquals(List.of("[chat] Exported " + ids.size() + " prices to " + file), shown);
        JsonObject piston = items.getAsJsonObject("minecraft:piston");
        assertEquals(price(Items.PISTON), piston.get("base_price").getAsLong());
        assertEquals(supply(Items.PISTON), piston.get("base_supply").getAsLong());
        JsonObject water = root.getAsJsonObject("_fluids").getAsJsonObject("fluid:minecraft:water");
        assertEquals(7, water.get("base_price").getAsLong());
        // Water's exported supply uses the same 262144 / price rule: 262144 / 7.
        assertEquals(262_144 / 7, water.get("supply").getAsLong());

        // The file is deleted first so its presence afterwards proves the reload with
        // exportOnSolve wrote it.
        Files.delete(file);
        CCNConfig.EXPORT_ON_SOLVE.set(true);
        try {
            TestGame.play(mc, "/ccn reload");
            assertTrue(Files.exists(file), "exportOnSolve writes on every solve");
        } finally {
            CCNConfig.EXPORT_ON_SOLVE.set(false);
        }
        Files.delete(file);
        // With the flag off again, a reload must not write the file.
        TestGame.play(mc, "/ccn reload");
        assertFalse(Files.exists(file));
    }
}
