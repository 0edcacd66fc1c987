/*
 * Tests buying from the shop screen as a creative player while CHARGE_IN_CREATIVE is on. A world
 * datapack price sheet makes stick free and gives diamond a base price of 10 with a base supply of
 * 5. The same sheet blocks redstone and makes the nether star operators-only. The screen is opened
 * once at boot and every test clicks inside it. Each test reads the entry and balance before
 * clicking and predicts the cost with PriceEngine.buyCost, then checks the balance, supply,
 * inventory and client mirror, because the tests share one player and one market.
 */
package com.lanvitor.ccn.shop;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.TestGame;
import com.lanvitor.ccn.client.ClientMarket;
import com.lanvitor.ccn.market.MarketData;
import com.lanvitor.ccn.market.MarketEntry;
import com.lanvitor.ccn.market.MarketRules;
import com.lanvitor.ccn.market.PriceEngine;
import com.lanvitor.ccn.money.Money;
import com.lanvitor.ccn.net.CCNPayloads;
import com.lanvitor.ccn.registry.CCNComponents;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J12: buying from the shop screen as a charged creative player, with a world price sheet. */
class ShopBuyingTest {
    static Minecraft mc;
    static ServerPlayer player;
    static MarketData data;

    @BeforeAll
    static void boot() {
        // The datapack is written into the world save before boot, so its price sheet is loaded
        // with the world.
        mc = TestGame.start(dir -> TestGame.write(dir.resolve("saves/world/datapacks/t/data/t/ccn_prices/t.json"),
                "{\"items\":{\"minecraft:stick\":0,\"minecraft:diamond\":{\"base_price\":10,\"base_supply\":5}},\"blocked\":[\"minecraft:redstone\"],"
                        + "\"op_only\":[\"minecraft:nether_star\"]}"), false, GameType.CREATIVE);
        // Charging is switched on after start, so creative purchases cost money; two tests briefly
        // turn it off and restore it.
        CCNConfig.CHARGE_IN_CREATIVE.set(true);
        player = TestGame.player(mc);
        data = MarketData.get(TestGame.server(mc));
        // The shop screen is opened once, and every test's clicks are made in it.
        TestGame.play(mc, "open");
    }

    static int count(Item item) {
        int n = 0;
        for (ItemStack s : player.getInventory().items) if (s.is(item)) n += s.getCount();
        return n;
    }

    @Test
    void clicksBuyOneBulkAndStackOverTheCurve() {
        // Left buys 1, right buys 8 and ctrl buys 64; each entry pairs a click with the amount it
        // should buy.
        String[][] clicks = {{"left", "1"}, {"right", "8"}, {"ctrl", "64"}};
        for (String[] click : clicks) {
            int n = Integer.parseInt(click[1]);
            MarketEntry before = data.entry(Items.IRON_INGOT);
            // The cost runs over the price curve from the entry before the click, because each
            // purchase lowers supply and changes the next price.
            long cost = PriceEngine.buyCost(before, n, MarketRules.fromConfig(), true);
            long balance = Money.balance(player);
            int had = count(Items.IRON_INGOT);
            List<String> shown = TestGame.play(mc, "click minecraft:iron_ingot " + click[0]);
            assertTrue(shown.stream().anyMatch(l -> l.startsWith("[action bar] Bought " + n + " ")), shown.toString());
            assertEquals(balance - cost, Money.balance(player));
            assertEquals(before.supply() - n, data.entry(Items.IRON_INGOT).supply());
            assertEquals(had + n, count(Items.IRON_INGOT));
            assertEquals(before.supply() - n, ClientMarket.INSTANCE.entry(Items.IRON_INGOT).supply());
            assertEquals(balance - cost, ClientMarket.INSTANCE.balance());
        }
    }

    @Test
    void refusalsTakeNothing() {
        long balance = Money.balance(player);
        long supply = data.entry(Items.IRON_INGOT).supply();
        assertEquals(List.of("[action bar] Not for sale"), TestGame.play(mc, "click minecraft:redstone"));
        assertEquals(List.of("[action bar] Operators only"), TestGame.play(mc, "click minecraft:nether_star"));
        // A shift click asks for an infinite source, and iron ingot is refused because it is not a
        // block.
        assertEquals(List.of("[action bar] Only blocks can be infinite sources"),
                TestGame.play(mc, "click minecraft:iron_ingot shift"));
        // The balance is set to zero only for this click and restored right after it.
        long uuidBalance = data.virtualBalance(player.getUUID());
        data.setVirtualBalance(player.getUUID(), 0);
        long cost = PriceEngine.buyCost(data.entry(Items.IRON_INGOT), 1, MarketRules.fromConfig(), true);
        List<String> shown = TestGame.play(mc, "click minecraft:iron_ingot");
        data.setVirtualBalance(player.getUUID(), uuidBalance);
        // The refusal names the cost the single ingot would have had.
        assertTrue(shown.get(0).startsWith("[action bar] Not enough money: it costs " + cost), shown.toString());
        assertEquals(balance, Money.balance(player));
        assertEquals(supply, data.entry(Items.IRON_INGOT).supply());
        assertEquals(0, count(Items.REDSTONE) + count(Items.NETHER_STAR));
    }

    @Test
    void purchaseStopsAtTheMinimumBuyableSupply() {
        MarketEntry before = data.entry(Items.DIAMOND);
        // Diamond starts with a supply of 5 and a ctrl click asks for 64, but only 4 are sold,
        // leaving 1, which is the lowest supply a purchase can leave.
        long cost = PriceEngine.buyCost(before, 4, MarketRules.fromConfig(), true);
        long balance = Money.balance(player);
        TestGame.play(mc, "click minecraft:diamond ctrl");
        assertEquals(4, count(Items.DIAMOND));
        assertEquals(balance - cost, Money.balance(player));
        assertEquals(1, data.entry(Items.DIAMOND).supply());
        List<String> shown = TestGame.play(mc, "click minecraft:diamond");
        // A further click at supply 1 is refused as out of stock and takes no money.
        assertTrue(shown.contains("[action bar] Out of stock"), shown.toString());
        assertEquals(4, count(Items.DIAMOND));
        assertEquals(balance - cost, Money.balance(player));
    }

    @Test
    void freeItemsAndUnchargedCreativeCostNothingAndDrawNoSupply() {
        assertTrue(data.entry(Items.STICK).free());
        long balance = Money.balance(player);
        long stickSupply = data.entry(Items.STICK).supply();
        // A right click on the free stick gives 8 while the stick supply stays where it was.
        TestGame.play(mc, "click minecraft:stick right");
        assertEquals(8, count(Items.STICK));
        assertEquals(stickSupply, data.entry(Items.STICK).supply());
        CCNConfig.CHARGE_IN_CREATIVE.set(false);
        try {
            data.setSupply(Items.NETHERITE_INGOT, 1);
            // A Buy payload is sent straight to the server with charging off, and two ticks let it
            // be handled; netherite is set to supply 1, yet the ingot is delivered and supply
            // stays at 1.
            PacketDistributor.sendToServer(new CCNPayloads.Buy(new ItemStack(Items.NETHERITE_INGOT), 1));
            mc.runTicks(2);
        } finally {
            CCNConfig.CHARGE_IN_CREATIVE.set(true);
        }
        assertEquals(1, count(Items.NETHERITE_INGOT));
        assertEquals(1, data.entry(Items.NETHERITE_INGOT).supply());
        assertEquals(balance, Money.balance(player));
    }

    @Test
    void shiftGrantsAnInfiniteSourceForItsDeposit() {
        CCNConfig.INFINITE_DEPOSIT.set(3);
        long balance = Money.balance(player);
        // The deposit is INFINITE_DEPOSIT times the current cobblestone unit price, here 3 times;
        // the setting goes back to 0 after the click.
        long deposit = 3 * PriceEngine.shopUnitPrice(data.entry(Items.COBBLESTONE), MarketRules.fromConfig());
        TestGame.play(mc, "click minecraft:cobblestone shift");
        CCNConfig.INFINITE_DEPOSIT.set(0);
        ItemStack source = player.getInventory().items.stream().filter(s -> s.is(Items.COBBLESTONE)).findFirst().orElseThrow();
        // The grant is one cobblestone carrying the INFINITE_SOURCE component.
        assertEquals(1, source.getCount());
        assertEquals(Boolean.TRUE, source.get(CCNComponents.INFINITE_SOURCE.get()));
        assertEquals(balance - deposit, Money.balance(player));
    }

    @Test
    void middleClickReportsTheMarketOrListsAContractForOperators() {
        List<String> shown = TestGame.play(mc, "click minecraft:iron_ingot middle");
        // A non-operator's middle click reports the item's market and shop price in chat.
        assertTrue(shown.contains("[chat] Market: minecraft:iron_ingot"), shown.toString());
        assertTrue(shown.stream().anyMatch(l -> l.startsWith("[chat] Shop price ")), shown.toString());
        var server = TestGame.server(mc);
        server.getPlayerList().op(player.getGameProfile());
        try {
            // Two ticks let the new operator status take effect before the next clicks.
            mc.runTicks(2);
            // For an operator, the middle click tries to list a contract and reports that Delivery
            // Required is not loaded in this game.
            assertEquals(List.of("[action bar] Delivery Required is not available"),
                    TestGame.play(mc, "click minecraft:iron_ingot middle"));
            // As an operator the player can now buy the operators-only nether star.
            TestGame.play(mc, "click minecraft:nether_star");
            assertEquals(1, count(Items.NETHER_STAR));
        } finally {
            // The player is deopped in the finally block so later tests run as a normal player.
            server.getPlayerList().deop(player.getGameProfile());
            mc.runTicks(2);
        }
    }
}
