/*
 * Boots a creative game whose world datapack prices sticks at zero, blocks redstone and makes
 * nether stars operator-only. The tests read the tooltip lines the client draws, inside the shop
 * screen and outside it. Expected price and supply lines are rebuilt from the client mirror with
 * the same formulas, so the checks follow the configured rules rather than fixed numbers. Tests
 * that open the screen, change a setting or op the player undo it in finally, since they share one
 * game.
 */
package com.lanvitor.ccn.client;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.TestGame;
import com.lanvitor.ccn.market.MarketEntry;
import com.lanvitor.ccn.market.PriceEngine;
import com.lanvitor.ccn.money.Coin;
import com.lanvitor.ccn.registry.CCNComponents;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J21: price lines on tooltips, inside the shop screen and outside it. */
class TooltipTest {
    static Minecraft mc;

    @BeforeAll
    static void boot() {
        // The pack is written in the step before the world starts, so its price file is there when
        // the world loads.
        mc = TestGame.start(dir -> TestGame.write(dir.resolve("saves/world/datapacks/t/data/t/ccn_prices/t.json"),
                "{\"items\":{\"minecraft:stick\":0},\"blocked\":[\"minecraft:redstone\"],"
                + "\"op_only\":[\"minecraft:nether_star\"]}"), false, GameType.CREATIVE);
    }

    static List<String> tooltip(String... lines) {
        // Keeps only tooltip lines and strips their ten-character "[tooltip] " prefix.
        return TestGame.play(mc, lines).stream().filter(l -> l.startsWith("[tooltip] ")).map(l -> l.substring(10)).toList();
    }

    static String buy(Item item) {
        return "Buy: " + Coin.compact(ClientMarket.INSTANCE.shopPrice(item)) + " spurs";
    }

    static String supply(MarketEntry e) {
        // The percent off par is the multiplier minus one, times 100, rounded. A multiplier of
        // 1.25 gives +25 with the up arrow, 0.8 gives -20 with the down arrow (the minus comes
        // from pc itself), and exactly 1 gives par.
        long pc = Math.round((PriceEngine.multiplier(e.baseSupply(), e.supply(), ClientMarket.INSTANCE.rules()) - 1) * 100);
        return "Supply " + Coin.compact(e.supply()) + " / " + Coin.compact(e.baseSupply()) + " "
                + (pc > 0 ? "\u25b2 +" + pc + "%" : pc < 0 ? "\u25bc " + pc + "%" : "\u25a0 par");
    }

    @Test
    void insideTheShopPriceSupplyHintsAndBalance() {
        // Inside the shop the tooltip has seven lines: name, price, supply, three hint lines and
        // the balance, which is the starting 4096.
        assertEquals(List.of("Iron Ingot", buy(Items.IRON_INGOT), supply(ClientMarket.INSTANCE.entry(Items.IRON_INGOT)),
                "Left: buy 1, right: buy 8, ctrl: buy a stack", "Shift: infinite source", "Middle: market info",
                "Balance: " + Coin.compact(4096) + " spurs"), tooltip("open", "tooltip minecraft:iron_ingot"));
        // A blocked item shows only its name and the reason.
        assertEquals(List.of("Redstone Dust", "Not for sale"), tooltip("tooltip minecraft:redstone"));
        // For the water bucket the right-click hint reads buy 1 where iron's reads buy 8.
        assertTrue(tooltip("tooltip minecraft:water_bucket").contains("Left: buy 1, right: buy 1, ctrl: buy a stack"));
        TestGame.play(mc, "close");
    }

    @Test
    void outsideTheShopPricesOnlyAndSilentWhenNotForSale() {
        assertEquals(List.of("Iron Ingot", buy(Items.IRON_INGOT), supply(ClientMarket.INSTANCE.entry(Items.IRON_INGOT))),
                tooltip("tooltip minecraft:iron_ingot"));
        // Outside the shop a not-for-sale item gets no extra line, only its name.
        assertEquals(1, tooltip("tooltip minecraft:redstone").size());
        CCNConfig.SHOW_PRICES_EVERYWHERE.set(false);
        try {
            // With prices everywhere off, only the name is left outside the shop, while the shop
            // screen still shows all seven lines.
            assertEquals(1, tooltip("tooltip minecraft:iron_ingot").size());
            assertEquals(7, tooltip("open", "tooltip minecraft:iron_ingot").size());
        } finally {
            CCNConfig.SHOW_PRICES_EVERYWHERE.set(true);
            TestGame.play(mc, "close");
        }
    }

    @Test
    void reasonLines() {
        assertEquals(List.of("Stick", "Free"), tooltip("tooltip minecraft:stick"));
        assertEquals(List.of("Nether Star", "Operators only"), tooltip("tooltip minecraft:nether_star"));
        // The low-supply entry is given only to the client mirror, which is enough for the tooltip
        // to read out of stock.
        MarketEntry low = ClientMarket.INSTANCE.entry(Items.DIAMOND).withSupply(1);
        ClientMarket.INSTANCE.market(false, List.of(low));
        assertEquals(List.of("Diamond", "Out of stock", supply(low)), tooltip("tooltip minecraft:diamond"));
    }

    @Test
    void anInfiniteSourceGetsItsOwnLine() {
        ItemStack source = new ItemStack(Items.COBBLESTONE);
        source.set(CCNComponents.INFINITE_SOURCE.get(), Boolean.TRUE);
        // Placed in hotbar slot 0 so that hold 0 selects it and the tooltip input needs no item
        // id.
        mc.player.getInventory().setItem(0, source);
        assertEquals(List.of("Cobblestone", "Infinite source: every block placed is charged (shop price "
                + Coin.compact(ClientMarket.INSTANCE.shopPrice(Items.COBBLESTONE)) + " spurs)"), tooltip("hold 0", "tooltip"));
    }

    @Test
    void operatorsSeeOperatorOnlyPricesAndTheContractHint() {
        var players = TestGame.server(mc).getPlayerList();
        // The op is granted on the server's player list; the deop and the close in finally keep
        // later tests from running as an operator with the screen open.
        players.op(mc.player.getGameProfile());
        try {
            List<String> lines = tooltip("open", "tooltip minecraft:nether_star");
            assertEquals(List.of("Nether Star", buy(Items.NETHER_STAR), "Operators only"), lines.subList(0, 3));
            // The seventh line is the middle-click hint, which for operators offers a delivery
            // contract where other players get market info.
            assertEquals("Middle: list as a delivery contract", lines.get(6));
        } finally {
            players.deop(mc.player.getGameProfile());
            TestGame.play(mc, "close");
        }
    }
}
