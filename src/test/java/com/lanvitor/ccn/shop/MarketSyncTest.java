/*
 * Checks that the client's ClientMarket mirror is filled on join with the rules, the item entries
 * and the balance. A changed server balance must reach it within 20 ticks, and an unchanged
 * balance must not be sent again. After the mirror is cleared, /reload must fill it again. The
 * tests share the server MarketData and put back the balance and the config they change.
 */
package com.lanvitor.ccn.shop;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.TestGame;
import com.lanvitor.ccn.client.ClientMarket;
import com.lanvitor.ccn.market.MarketData;
import com.lanvitor.ccn.market.MarketRules;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J18 and J19: the balance and the catalogue reach the client mirror. */
class MarketSyncTest {
    static Minecraft mc;
    static ServerPlayer player;
    static MarketData data;

    @BeforeAll
    static void boot() {
        mc = TestGame.start(true, GameType.SURVIVAL);
        player = TestGame.player(mc);
        data = MarketData.get(TestGame.server(mc));
    }

    @Test
    void joinSyncsRulesEntriesAndBalance() {
        ClientMarket market = ClientMarket.INSTANCE;
        assertTrue(market.synced());
        assertEquals(MarketRules.fromConfig(), market.rules());
        assertEquals(data.entry(Items.IRON_INGOT), market.entry(Items.IRON_INGOT));
        assertEquals(data.entry(Items.COMMAND_BLOCK), market.entry(Items.COMMAND_BLOCK));
        // 4096 is the starting balance here; the balance test sets it back to 4096 at its end.
        assertEquals(4096, market.balance());
    }

    @Test
    void aBalanceChangedOnTheServerIsMirroredOnceWithinASecond() {
        data.setVirtualBalance(player.getUUID(), 1234);
        // 20 ticks is one second of game time.
        mc.runTicks(20);
        assertEquals(1234, ClientMarket.INSTANCE.balance());
        // The client copy is overwritten with -1; if it is still -1 after 40 ticks, the server did
        // not resend the same 1234.
        ClientMarket.INSTANCE.balance(-1); // an unchanged balance is not sent again
        mc.runTicks(40);
        assertEquals(-1, ClientMarket.INSTANCE.balance());
        // The balance goes back to 4096 so that the join test's expected value holds in any run
        // order.
        data.setVirtualBalance(player.getUUID(), 4096);
        mc.runTicks(20);
        assertEquals(4096, ClientMarket.INSTANCE.balance());
    }

    @Test
    void aDatapackReloadResyncsTheClient() {
        CCNConfig.CONVENIENCE_FEE.set(2.0);
        data.setSupply(Items.IRON_INGOT, 77);
        // The mirror is cleared so that only the reload can fill it again.
        ClientMarket.INSTANCE.clear();
        try {
            TestGame.play(mc, "/reload");
            assertTrue(ClientMarket.INSTANCE.synced());
            assertEquals(2.0, ClientMarket.INSTANCE.rules().convenienceFee());
            assertEquals(77, ClientMarket.INSTANCE.entry(Items.IRON_INGOT).supply());
            assertEquals(4096, ClientMarket.INSTANCE.balance());
        } finally {
            // The default fee of 1.35 is restored, and a second reload resyncs the client with it.
            CCNConfig.CONVENIENCE_FEE.set(1.35);
            TestGame.play(mc, "/reload");
        }
    }
}
