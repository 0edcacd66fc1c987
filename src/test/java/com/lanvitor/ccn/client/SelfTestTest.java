/*
 * Sets the ccn.selftest property and copies standard error into a buffer before the game boots. It
 * then ticks a creative game until the client stops itself. The test checks that the client
 * stopped within the tick budget and that the self-test's progress lines reached standard error.
 * It also checks that the player ends as an operator and that iron ingot is not on the server
 * blocklist.
 */
package com.lanvitor.ccn.client;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvitor.ccn.TestGame;
import com.lanvitor.ccn.market.MarketData;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

/** J23: with -Dccn.selftest the client runs SelfTest's schedule and stops. */
class SelfTestTest {
    static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    static {
        // Both the flag and the error copy are set in the static initializer, before
        // TestGame.start boots the game, so the client sees the flag and every line it prints is
        // captured.
        System.setProperty("ccn.selftest", "");
        PrintStream err = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                LOG.write(b);
                // Each byte also goes on to the original stream, so the output still shows in the
                // console.
                err.write(b);
            }
        }, true));
    }

    @Test
    void theScheduleRunsAndStopsTheClient() {
        Minecraft mc = TestGame.start(false, GameType.CREATIVE);
        int ticks = 0;
        // 200 ticks is only a cap so a client that never stops cannot hang the test; the assertion
        // below demands a stop well before that, under 130.
        while (mc.isRunning() && ticks < 200) {
            mc.runTick();
            ticks++;
        }
        assertFalse(mc.isRunning());
        assertTrue(ticks < 130, "stopped after " + ticks + " ticks");
        String log = LOG.toString(StandardCharsets.UTF_8);
        assertTrue(log.contains("[selftest] synced=true gamemode=CREATIVE balance=4096"), log);
        assertTrue(log.contains("[selftest] after blocklist add, iron is BLOCKED on the client"), log);
        assertTrue(log.contains("[selftest] after blocklist remove, iron is NORMAL on the client"), log);
        assertTrue(log.contains("[selftest] search tab selected"), log);
        assertTrue(log.contains("[selftest] done, shutting down"), log);
        assertTrue(TestGame.server(mc).getPlayerList().isOp(mc.player.getGameProfile()));
        // The iron ingot the schedule blocked must be off the server blocklist again afterwards.
        assertFalse(MarketData.get(TestGame.server(mc)).blocklist().contains(BuiltInRegistries.ITEM.getKey(Items.IRON_INGOT)));
    }
}
