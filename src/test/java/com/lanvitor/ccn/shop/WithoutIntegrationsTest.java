package com.lanvitor.ccn.shop;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.TestGame;
import com.lanvitor.ccn.market.MarketData;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J15 and J11 with none of the outside mods installed: virtual capital, no SCI screen, no delivery sheets. */
class WithoutIntegrationsTest {
    static Minecraft mc;
    static List<String> bootLines;

    @BeforeAll
    static void boot() {
        mc = TestGame.start(true, GameType.SURVIVAL);
        bootLines = mc.gui.lines();
    }

    @Test
    void startingCapitalIsVirtualAndTheInventoryStaysPlain() {
        ServerPlayer player = TestGame.player(mc);
        assertTrue(bootLines.stream().anyMatch(l -> l.endsWith("of starting capital")), bootLines.toString());
        assertEquals((long) CCNConfig.STARTING_CAPITAL.get(), MarketData.get(player.server).virtualBalance(player.getUUID()));
        assertTrue(TestGame.play(mc, "open").contains("[screen] inventory"));
    }

    @Test
    void deliveryListingIsRefused() {
        List<String> shown = TestGame.play(mc, "close", "/give minecraft:iron_ingot", "hold 0",
                "/ccn contract add", "/ccn market add", "/ccn market remove");
        assertEquals(3, shown.stream().filter(l -> l.equals("[chat] Delivery Required is not available")).count(), shown.toString());
    }
}
