/*
 * Boots a creative operator game with almostunified in the mod list. Before the world starts, a
 * second iron ingot is registered under another namespace, tagged c:ingots/iron by a world
 * datapack, and given a fallback base price of 7. The tests check that while the duplicate is
 * hidden it is refused by the shop and shares its price with iron. With hiding off it is sold at
 * iron's price, and with folding off nothing is folded and it keeps its own price. Each test
 * restores its setting in finally and invalidates or reloads prices, as all tests share one world.
 */
package com.lanvitor.ccn.market;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.TestGame;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J26: a second iron ingot in c:ingots/iron is folded onto minecraft's for pricing and hidden from the shop. */
class AlmostUnifiedTest {
    static Minecraft mc;
    static Item dup;

    @BeforeAll
    static void boot() {
        mc = TestGame.start(dir -> {
            // Families would also bring iron into line with the duplicate's price; off, only folding does.
            CCNConfig.UNIFY_MATERIAL_FAMILIES.set(false);
            CCNConfig.CHARGE_IN_CREATIVE.set(true);
            // Registered in the step TestGame.start runs between mod loading and world start,
            // where items may be registered.
            dup = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse("othermod:iron_ingot"), new Item(new Item.Properties()));
            Path pack = dir.resolve("saves/world/datapacks/au/data");
            TestGame.write(pack.resolve("c/tags/item/ingots/iron.json"), "{\"values\":[\"othermod:iron_ingot\"]}");
            // The price of 7 is given only to the duplicate, so seeing 7 on minecraft's iron later
            // shows the seed moved over.
            TestGame.write(pack.resolve("au/ccn_prices/dup.json"), "{\"fallback_items\":{\"othermod:iron_ingot\":{\"base_price\":7}}}");
        }, true, GameType.CREATIVE, "almostunified");
    }

    static MarketEntry entry(Item item) { return MarketData.get(TestGame.server(mc)).entry(item); }

    static int count(Item item) {
        // Sums stack sizes of the item across the server player's main inventory.
        return TestGame.player(mc).getInventory().items.stream().filter(s -> s.is(item)).mapToInt(s -> s.getCount()).sum();
    }

    @Test
    void duplicateIsPricedAsTheKeptItemAndNotSold() {
        int had = count(dup);
        List<String> shown = TestGame.play(mc, "open", "click othermod:iron_ingot left");
        assertTrue(shown.contains("[action bar] Not for sale"), shown.toString());
        // The refused click leaves the duplicate count unchanged.
        assertEquals(had, count(dup));
        assertEquals(MarketEntry.Availability.BLOCKED, entry(dup).availability());
        // The duplicate's seed went to the kept item, and the duplicate shadows the kept item's price.
        assertEquals(7, entry(Items.IRON_INGOT).basePrice());
        assertEquals(7, entry(dup).basePrice());
        assertEquals(MarketEntry.Availability.NORMAL, entry(Items.IRON_INGOT).availability());
    }

    @Test
    void duplicateOnSaleAtTheKeptPriceWhenNotHidden() {
        CCNConfig.HIDE_UNIFIED_DUPLICATES.set(false);
        // Invalidating after the change, and again after restoring it, makes the registry work
        // with the setting in force.
        PriceRegistry.INSTANCE.invalidate();
        try {
            assertEquals(MarketEntry.Availability.NORMAL, entry(dup).availability());
            assertEquals(entry(Items.IRON_INGOT).basePrice(), entry(dup).basePrice());
            int had = count(dup);
            TestGame.play(mc, "open", "click othermod:iron_ingot left");
            // One left click buys exactly one duplicate ingot.
            assertEquals(had + 1, count(dup));
        } finally {
            CCNConfig.HIDE_UNIFIED_DUPLICATES.set(true);
            PriceRegistry.INSTANCE.invalidate();
        }
    }

    @Test
    void nothingFoldedWhenFoldingIsOff() {
        CCNConfig.UNIFY_DUPLICATES.set(false);
        try {
            // The reload applies the folding setting; the reload in finally brings the folded
            // state back for the other tests.
            TestGame.play(mc, "/ccn reload");
            assertFalse(AlmostUnified.duplicate(dup));
            assertEquals(MarketEntry.Availability.NORMAL, entry(dup).availability());
            assertEquals(7, entry(dup).basePrice());
            // Iron no longer carries the 7 seeded on the duplicate.
            assertNotEquals(7, entry(Items.IRON_INGOT).basePrice());
        } finally {
            CCNConfig.UNIFY_DUPLICATES.set(true);
            TestGame.play(mc, "/ccn reload");
        }
    }
}
