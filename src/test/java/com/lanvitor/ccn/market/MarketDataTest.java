/*
 * Checks that market supply state behaves correctly over time and survives persistence. One test
 * runs the server for exactly one restock interval and compares raw-material supply with the
 * configured trickle, then calls the trickle directly at extreme rates. Another fills MarketData
 * with supplies, blocks, balances, authored trades and one-time claims, restarts the game and
 * checks that every value is read back on the server and, where broadcast, on the client. The last
 * test loads a hand-built tag to check how authored-trade ids with and without a side prefix are
 * read. MarketData is fetched again on every call because the restart replaces the instance.
 */
package com.lanvitor.ccn.market;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.TestGame;
import com.lanvitor.ccn.client.ClientMarket;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J17 raw-material restock through the server's ticks, J20 market data across a save and reload. */
class MarketDataTest {
    static Minecraft mc;

    @BeforeAll
    static void boot() {
        mc = TestGame.start(false, GameType.SURVIVAL);
        CCNConfig.SHOW_MARKET_VALUE_IN_TAB.set(false);
    }

    /**
     * Fetched on each call rather than cached, because a restart swaps in a new MarketData object.
     */
    static MarketData data() { return MarketData.get(TestGame.server(mc)); }

    static long base(Item item) { return PriceRegistry.INSTANCE.define(item).baseSupply(); }

    static long supply(Item item) { return data().entry(item).supply(); }

    @Test
    void rawMaterialsTrickleBackEveryMinute() {
        // iron ingot and cobblestone are raw materials (the shipped sheet), the piston is not.
        long ironShort = 1001;
        // Iron is set 1001 below its base so the restock step does not divide evenly: 1001 × 0.5 /
        // 100 = 5.005, which rounds up to 6.
        data().setSupply(Items.IRON_INGOT, base(Items.IRON_INGOT) - ironShort);
        // Piston is set below base but is not a raw material, and cobblestone is set above base;
        // neither should move during the interval.
        data().setSupply(Items.PISTON, base(Items.PISTON) / 2);
        data().setSupply(Items.COBBLESTONE, base(Items.COBBLESTONE) + 50);
        try {
            mc.runTicks(1200); // exactly one restock interval passes
            long step = (long) Math.ceil(ironShort * 0.5 / 100);
            assertEquals(base(Items.IRON_INGOT) - ironShort + step, supply(Items.IRON_INGOT));
            // The client copy must hold the same value, showing the restock was sent to players.
            assertEquals(supply(Items.IRON_INGOT), ClientMarket.INSTANCE.entry(Items.IRON_INGOT).supply(), "broadcast");
            assertEquals(base(Items.PISTON) / 2, supply(Items.PISTON), "not a raw material");
            assertEquals(base(Items.COBBLESTONE) + 50, supply(Items.COBBLESTONE), "a surplus never decays");

            // At 0 percent the trickle changes nothing and returns an empty list.
            CCNConfig.RAW_RESTOCK_PERCENT_PER_MINUTE.set(0.0);
            assertEquals(List.of(), data().trickleRawMaterials());
            CCNConfig.RAW_RESTOCK_PERCENT_PER_MINUTE.set(100.0);
            // At 100 percent iron jumps straight back to base and is the only entry returned:
            // piston is not raw and cobblestone is in surplus.
            assertEquals(List.of(data().entry(Items.IRON_INGOT).withSupply(base(Items.IRON_INGOT))), data().trickleRawMaterials());
            assertEquals(2, data().tradedCount(), "back at baseline drops the override");
        } finally {
            // Restores the 0.5 rate and resets every entry even on failure, so later tests see
            // base supplies.
            CCNConfig.RAW_RESTOCK_PERCENT_PER_MINUTE.set(0.5);
            data().resetAll();
        }
    }

    @Test
    void marketDataSurvivesSaveAndReload() {
        UUID me = TestGame.player(mc).getUUID();
        UUID other = UUID.randomUUID();
        MarketData before = data();
        before.setSupply(Items.PISTON, 123);
        before.setFluidSupply("fluid:minecraft:water", 77);
        before.block(ResourceLocation.parse("minecraft:stick"));
        before.setVirtualBalance(other, 1234);
        // A balance of 0 for this player is saved deliberately, and after reload it must stay 0
        // rather than be refilled with starting capital.
        before.setVirtualBalance(me, 0); // starting capital must not be granted again on re-login
        before.setAuthoredTrade("minecraft:diamond", true, 40);
        before.setAuthoredTrade("minecraft:redstone", false, -1);
        // The first claim succeeds; after the restart the same claim must fail.
        assertTrue(before.claimCreativeInventory(me));
        // Marks how many GUI lines existed before the restart, so only later lines are searched
        // for a welcome message.
        int shown = mc.gui.lines().size();

        TestGame.restart(mc);

        MarketData after = data();
        assertNotSame(before, after);
        assertEquals(123, after.entry(Items.PISTON).supply());
        // The reloaded supply also reaches the client market copy.
        assertEquals(123, ClientMarket.INSTANCE.entry(Items.PISTON).supply());
        assertEquals(77, after.fluidSupply("fluid:minecraft:water", 8192));
        assertTrue(after.entry(Items.STICK).blocked());
        assertEquals(1234, after.virtualBalance(other));
        assertEquals(0, after.virtualBalance(me));
        // The diamond trade was authored only for the true side, so the false side must not report
        // it.
        assertEquals(40, after.authoredAnchor("minecraft:diamond", true));
        assertFalse(after.isAuthored("minecraft:diamond", false));
        assertTrue(after.isAuthored("minecraft:redstone", false));
        assertFalse(after.claimCreativeInventory(me));
        assertFalse(after.claimStartingCapital(me));
        // No welcome message appears for a returning player.
        assertFalse(mc.gui.lines().subList(shown, mc.gui.lines().size()).stream().anyMatch(l -> l.contains("Welcome")));
    }

    @Test
    void authoredTradeWithoutSidePrefixLoadsOnBothSides() {
        // Both entries store a previous anchor of 25; one id is bare and the other is prefixed
        // with "market|".
        ListTag authored = new ListTag();
        for (String id : List.of("minecraft:iron_ingot", "market|minecraft:stick")) {
            CompoundTag e = new CompoundTag();
            e.putString("id", id);
            e.putLong("previous", 25);
            authored.add(e);
        }
        CompoundTag tag = new CompoundTag();
        tag.put("authored_trades", authored);
        // Loaded straight from the tag with null as the second argument, without booting a game.
        MarketData data = MarketData.load(tag, null);
        assertEquals(25, data.authoredAnchor("minecraft:iron_ingot", true));
        // A bare id is read onto both sides.
        assertEquals(25, data.authoredAnchor("minecraft:iron_ingot", false));
        assertTrue(data.isAuthored("minecraft:stick", true));
        // The "market|" prefix limits the entry to the true side.
        assertFalse(data.isAuthored("minecraft:stick", false));
    }
}
