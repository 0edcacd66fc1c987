/*
 * Runs /ccn contract and /ccn market add and remove with an item held in the main hand. It then
 * checks the Delivery Required sheet files on disk, the chat replies and the item's market base
 * price. The market sheet is seeded at boot with diamond at 50 and stick at 3, so that a replaced
 * row can be seen restored. The row the mod writes holds DeliveryTrades.sheetPrice, and after /ccn
 * reload it does not become the item's base price. Removing the row puts back whatever row it
 * replaced.
 */
package com.lanvitor.ccn.shop;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvitor.ccn.TestGame;
import com.lanvitor.ccn.market.DeliveryPrices;
import com.lanvitor.ccn.market.MarketData;
import com.lanvitor.ccn.market.MarketEntry;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J11: /ccn contract|market add|remove write Delivery Required's sheet rows and put back what they replaced. */
class DeliveryListingTest {
    static Minecraft mc;

    @BeforeAll
    static void boot() {
        // Seeds the market sheet with a diamond row at 50 and a stick row at 3 before the game
        // starts.
        mc = TestGame.start(dir -> TestGame.write(dir.resolve("config/" + DeliveryPrices.MARKET_FILE),
                "\"minecraft:diamond\" = 50\n\"minecraft:stick\" = 3\n"), true, GameType.SURVIVAL, "createdeliveryrequired");
    }

    static List<String> sheet(boolean market) {
        try {
            // The flag picks the market sheet or the contract sheet inside the NeoForge config
            // directory.
            Path file = FMLPaths.CONFIGDIR.get().resolve(market ? DeliveryPrices.MARKET_FILE : DeliveryPrices.CONTRACT_FILE);
            // A missing file reads as an empty list, the same result as an empty sheet.
            return Files.isRegularFile(file) ? Files.readAllLines(file) : List.of();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Fetches the entry fresh on each call so that changes after a reload are seen.
     */
    static MarketEntry entry(Item item) { return MarketData.get(TestGame.server(mc)).entry(item); }

    static List<String> holding(Item item, String... lines) {
        // The commands act on the held item, so the item is placed in the main hand before the
        // lines are played.
        TestGame.player(mc).setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        return TestGame.play(mc, lines);
    }

    @Test
    void contractAddWritesTheRowAndRemoveTakesItBack() {
        // The expected value is worked out before the add, from the entry as it stands.
        int written = DeliveryTrades.sheetPrice(entry(Items.IRON_INGOT), false);
        long before = entry(Items.IRON_INGOT).basePrice();
        List<String> shown = holding(Items.IRON_INGOT, "/ccn contract add", "/ccn reload");
        assertTrue(shown.stream().anyMatch(l -> l.startsWith("[chat] Listed minecraft:iron_ingot as a contract: pays ")
                && l.endsWith("sheet value " + written + ")")), shown.toString());
        // The contract sheet holds only the new iron row, valued at the computed sheet price.
        assertEquals(List.of("\"minecraft:iron_ingot\" = " + written), sheet(false));
        // The row the mod wrote is not read back as an anchor: the price stays what it was.
        assertEquals(before, entry(Items.IRON_INGOT).basePrice());

        shown = TestGame.play(mc, "/ccn contract remove");
        assertTrue(shown.contains("[chat] Delisted minecraft:iron_ingot"), shown.toString());
        assertEquals(List.of(), sheet(false));
    }

    @Test
    void marketRowItReplacedIsRestoredAndKeepsPricingTheItem() {
        assertEquals(50, entry(Items.DIAMOND).basePrice());
        int written = DeliveryTrades.sheetPrice(entry(Items.DIAMOND), true);
        // Adding diamond twice still leaves one diamond row, kept at the top of the file with the
        // stick row untouched.
        holding(Items.DIAMOND, "/ccn market add", "/ccn market add", "/ccn reload");
        assertEquals(List.of("\"minecraft:diamond\" = " + written, "\"minecraft:stick\" = 3"), sheet(true));
        // The base price stays at the seeded 50 even though the sheet row now holds the written
        // value.
        assertEquals(50, entry(Items.DIAMOND).basePrice());

        List<String> shown = TestGame.play(mc, "/ccn market remove", "/ccn reload");
        // Removal writes the original diamond row of 50 back and names that value in its reply.
        assertTrue(shown.contains("[chat] Delisted minecraft:diamond and restored its sheet value of 50"), shown.toString());
        assertEquals(List.of("\"minecraft:diamond\" = 50", "\"minecraft:stick\" = 3"), sheet(true));
        assertEquals(50, entry(Items.DIAMOND).basePrice());
    }

    @Test
    void refusedWithEmptyHandOrBlockedItem() {
        // An empty hand refuses the contract add; the nether star is then blocklisted and a market
        // add with it held is refused too.
        List<String> shown = new ArrayList<>(holding(Items.AIR, "/ccn contract add", "/ccn blocklist add minecraft:nether_star"));
        shown.addAll(holding(Items.NETHER_STAR, "/ccn market add"));
        assertTrue(shown.contains("[chat] Hold an item in your main hand"), shown.toString());
        assertTrue(shown.contains("[chat] Not for sale"), shown.toString());
        // No nether star row reaches the market sheet.
        assertTrue(sheet(true).stream().noneMatch(l -> l.contains("nether_star")));
    }
}
