/*
 * Boots one survival game as an operator and types the /ccn commands. Each exact chat line is
 * compared with values rebuilt from MarketData, PriceEngine and MarketRules. The tests cover
 * price, supply set and reset, the market report and tab-list footer, sync, and the blocklist.
 * They also cover the listing commands in a game without Delivery Required, and what non-operators
 * see of operator commands. Every supply is reset after each test, and tests that change the
 * blocklist, op status or footer setting restore it in finally, since all share one world.
 */
package com.lanvitor.ccn.command;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.TestGame;
import com.lanvitor.ccn.client.ClientMarket;
import com.lanvitor.ccn.market.MarketData;
import com.lanvitor.ccn.market.MarketEntry;
import com.lanvitor.ccn.market.MarketRules;
import com.lanvitor.ccn.market.PriceEngine;
import com.lanvitor.ccn.money.Coin;
import com.lanvitor.ccn.money.Money;
import com.lanvitor.ccn.shop.MarketReport;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J3-J7, J10 and J11 without Delivery Required: the /ccn commands as an operator types them. */
class CommandsTest {
    static Minecraft mc;

    @BeforeAll
    static void boot() {
        mc = TestGame.start(true, GameType.SURVIVAL);
        CCNConfig.SHOW_MARKET_VALUE_IN_TAB.set(false); // the footer would interleave with command output
    }

    @AfterEach
    void resetSupply() { data().resetAll(); }

    /**
     * Looked up from the running server on each call rather than kept in a field.
     */
    static MarketData data() { return MarketData.get(TestGame.server(mc)); }

    static MarketEntry entry(Item item) { return data().entry(item); }

    static void hold(Item item) {
        // Air maps to an empty stack, which is how tests empty the hand.
        TestGame.player(mc).setItemInHand(InteractionHand.MAIN_HAND, item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item));
    }

    /**
     * Full formatted text as chat prints it, unlike the compact form that the report lines use.
     */
    static String spurs(long amount) { return Coin.format(amount).getString(); }

    @Test
    void priceShowsShopMarketAndSupply() {
        hold(Items.IRON_INGOT);
        long base = entry(Items.IRON_INGOT).baseSupply();
        // By the config's formula price = base * (baseSupply / supply) ^ elasticity, halving
        // supply at the default elasticity of 0.6 gives 2^0.6, about 1.52, which clears the 1.4
        // asserted below.
        data().setSupply(Items.IRON_INGOT, base / 2);
        MarketEntry e = entry(Items.IRON_INGOT);
        MarketRules rules = MarketRules.fromConfig();
        double multiplier = PriceEngine.multiplier(base, base / 2, rules);
        assertTrue(multiplier > 1.4, "half stock costs more");
        // The market price is rebuilt as basePrice times the multiplier, rounded, while the shop
        // price is taken whole from shopUnitPrice; the multiplier prints with two decimals.
        assertEquals(List.of("[chat] Market: minecraft:iron_ingot",
                "[chat] Shop price " + spurs(PriceEngine.shopUnitPrice(e, rules))
                        + " (market price " + spurs(Math.round(e.basePrice() * multiplier)) + ")",
                "[chat] Supply " + base / 2 + " / " + base + " (x" + String.format("%.2f", multiplier) + ")"),
                TestGame.play(mc, "/ccn price"));
    }

    @Test
    void heldItemCommandsRefuseAnEmptyHand() {
        hold(Items.AIR);
        assertEquals(List.of("[chat] Hold an item in your main hand"), TestGame.play(mc, "/ccn price"));
        assertEquals(List.of("[chat] Hold an item in your main hand"), TestGame.play(mc, "/ccn supply set 5"));
        // Blocklist add also takes a named item, so its refusal asks for either.
        assertEquals(List.of("[chat] Hold the item to block or unblock, or name it"),
                TestGame.play(mc, "/ccn blocklist add"));
        // The refused add blocks nothing.
        assertTrue(data().blocklist().isEmpty());
    }

    @Test
    void marketReportAndTabListFooter() {
        long base = entry(Items.COBBLESTONE).baseSupply();
        data().setSupply(Items.COBBLESTONE, base / 4);
        MarketRules rules = MarketRules.fromConfig();
        long total = 0;
        // Sums supply times unit price over every tradeable item except air, the total the market
        // report must print.
        for (Item item : BuiltInRegistries.ITEM) {
            MarketEntry e = entry(item);
            if (item != Items.AIR && e.tradeable()) total += e.supply() * PriceEngine.unitPrice(e, rules);
        }
        // Only cobblestone left its baseline, so one traded line is counted. The shelf percent
        // uses integer division: for a base of 10, base/4 is 2, giving 20.0.
        assertEquals(List.of("[chat] Total market value: " + Coin.compact(total) + " spurs",
                "[chat] Shelves at " + String.format("%.1f", 100.0 * (base / 4) / base) + "% across 1 traded lines"),
                TestGame.play(mc, "/ccn market"));

        // A 100-tick wait shows nothing while the footer is off; once it is on, the same wait
        // shows one tab-list line whose percent is rounded to a whole number.
        assertEquals(List.of(), TestGame.play(mc, "wait 100"), "footer off");
        CCNConfig.SHOW_MARKET_VALUE_IN_TAB.set(true);
        try {
            assertEquals(List.of("[tab list] Market value: " + Coin.compact(MarketReport.totalValue()) + " spurs, shelves at "
                    + String.format("%.0f", 100.0 * (base / 4) / base) + "%"), TestGame.play(mc, "wait 100"));
        } finally {
            CCNConfig.SHOW_MARKET_VALUE_IN_TAB.set(false);
        }
    }

    @Test
    void syncResendsRulesEntriesAndBalance() {
        // Clearing the client mirror first shows that /ccn sync alone refills it, and the command
        // prints nothing.
        ClientMarket.INSTANCE.clear();
        assertFalse(ClientMarket.INSTANCE.synced());
        assertEquals(List.of(), TestGame.play(mc, "/ccn sync"));
        assertTrue(ClientMarket.INSTANCE.synced());
        assertEquals(MarketRules.fromConfig(), ClientMarket.INSTANCE.rules());
        assertEquals(Money.balance(TestGame.player(mc)), ClientMarket.INSTANCE.balance());
        assertEquals(4096, ClientMarket.INSTANCE.balance());
        // A piston, a sword and a spawn egg are compared entry by entry between the server and the
        // client mirror.
        for (Item item : List.of(Items.PISTON, Items.DIAMOND_SWORD, Items.PIG_SPAWN_EGG))
            assertEquals(entry(item), ClientMarket.INSTANCE.entry(item));
    }

    @Test
    void supplySetAndResetAreBroadcast() {
        hold(Items.IRON_INGOT);
        // Both the server data and the client mirror hold the new value, so the change was
        // broadcast.
        assertEquals(List.of("[chat] Supply of minecraft:iron_ingot set to 100"), TestGame.play(mc, "/ccn supply set 100"));
        assertEquals(100, entry(Items.IRON_INGOT).supply());
        assertEquals(100, ClientMarket.INSTANCE.entry(Items.IRON_INGOT).supply());
        TestGame.play(mc, "/ccn supply set 0"); // refused: the argument's minimum is 1
        assertEquals(100, entry(Items.IRON_INGOT).supply());

        assertEquals(List.of("[chat] Every supply is back at its baseline"), TestGame.play(mc, "/ccn supply reset"));
        long base = entry(Items.IRON_INGOT).baseSupply();
        assertEquals(base, entry(Items.IRON_INGOT).supply());
        assertEquals(base, ClientMarket.INSTANCE.entry(Items.IRON_INGOT).supply());
        // Reset also leaves no traded lines.
        assertEquals(0, data().tradedCount());
    }

    @Test
    void operatorCommandsAreUnknownToOtherPlayers() {
        var players = TestGame.server(mc).getPlayerList();
        var profile = TestGame.player(mc).getGameProfile();
        hold(Items.IRON_INGOT);
        // Once deopped, each operator command answers as an unknown command with its own text, and
        // the supply set among them changes nothing.
        players.deop(profile);
        try {
            for (String command : List.of("ccn supply set 5", "ccn supply reset", "ccn reload", "ccn export",
                    "ccn blocklist", "ccn blocklist add minecraft:stick", "ccn market add", "ccn contract remove"))
                assertEquals(List.of("[chat] Unknown or incomplete command: " + command), TestGame.play(mc, "/" + command));
            assertEquals(entry(Items.IRON_INGOT).baseSupply(), entry(Items.IRON_INGOT).supply());
            // Price still prints its three lines and market its two.
            assertEquals(3, TestGame.play(mc, "/ccn price").size(), "player commands stay open");
            assertEquals(2, TestGame.play(mc, "/ccn market").size());
        } finally {
            players.op(profile);
        }
    }

    @Test
    void blocklistAddListRemove() {
        ResourceLocation piston = ResourceLocation.parse("minecraft:piston");
        try {
            assertEquals(List.of("[chat] The blocklist is empty"), TestGame.play(mc, "/ccn blocklist"));
            hold(Items.IRON_INGOT);
            assertEquals(List.of("[chat] Blocked minecraft:iron_ingot: it can no longer be traded"),
                    TestGame.play(mc, "/ccn blocklist add"));
            assertTrue(ClientMarket.INSTANCE.entry(Items.IRON_INGOT).blocked());
            // A typed item works from the console too.
            var server = TestGame.server(mc);
            // Runs with the server's own command source rather than the player's; one tick lets
            // the change reach the client mirror.
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "ccn blocklist add minecraft:piston");
            mc.runTicks(1);
            assertTrue(data().blocklist().contains(piston));
            assertTrue(ClientMarket.INSTANCE.entry(Items.PISTON).blocked());
            assertEquals(List.of("[chat] Blocked items (2):", "[chat]  · minecraft:iron_ingot", "[chat]  · minecraft:piston"),
                    TestGame.play(mc, "/ccn blocklist list"));
            // Adding an item that is already blocked, or removing one that is not, each gives its
            // own message.
            assertEquals(List.of("[chat] minecraft:piston is already blocked"),
                    TestGame.play(mc, "/ccn blocklist add minecraft:piston"));
            assertEquals(List.of("[chat] Unblocked minecraft:piston"), TestGame.play(mc, "/ccn blocklist remove minecraft:piston"));
            assertEquals(List.of("[chat] minecraft:piston is not on the blocklist"),
                    TestGame.play(mc, "/ccn blocklist remove minecraft:piston"));
            assertFalse(ClientMarket.INSTANCE.entry(Items.PISTON).blocked());
            assertEquals(List.of("[chat] Unblocked minecraft:iron_ingot"), TestGame.play(mc, "/ccn blocklist remove"));
            // Unblocked iron returns to NORMAL availability.
            assertEquals(MarketEntry.Availability.NORMAL, ClientMarket.INSTANCE.entry(Items.IRON_INGOT).availability());
        } finally {
            // Unblocking in finally keeps a failed assertion from leaving items blocked for later
            // tests.
            data().unblock(piston);
            data().unblock(ResourceLocation.parse("minecraft:iron_ingot"));
        }
    }

    @Test
    void listingCommandsWithoutDeliveryRequired() {
        hold(Items.IRON_INGOT);
        // This game starts with no extra mods, so all four listing commands give the same refusal
        // while a tradeable item is held.
        for (String command : List.of("/ccn contract add", "/ccn market add", "/ccn contract remove", "/ccn market remove"))
            assertEquals(List.of("[chat] Delivery Required is not available"), TestGame.play(mc, command));
        hold(Items.PIG_SPAWN_EGG);
        // A spawn egg gets the not-for-sale answer instead, so that check comes before the
        // Delivery Required one.
        assertEquals(List.of("[chat] Not for sale"), TestGame.play(mc, "/ccn market add"));
        hold(Items.AIR);
        // An empty hand is refused before either check.
        assertEquals(List.of("[chat] Hold an item in your main hand"), TestGame.play(mc, "/ccn contract remove"));
    }
}
