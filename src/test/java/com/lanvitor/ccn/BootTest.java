/*
 * Boots one survival game per test class, without operator rights or extra mods, and keeps the
 * lines shown at login. The tests then check from the player's side that the mod's parts are live.
 * Onboarding pays starting capital, and the login sync fills the client mirror that tooltips read.
 * A placement from a stack marked with the infinite-source component is charged at the mirror's
 * shop price. The component is registered under the mod's id, and the common config file is
 * written with defaults and keeps its range checks when another file is loaded.
 */
package com.lanvitor.ccn;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvitor.ccn.client.ClientMarket;
import com.lanvitor.ccn.money.Coin;
import com.lanvitor.ccn.registry.CCNComponents;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J1: the mod as the host boots it, without outside mods. */
class BootTest {
    /**
     * Shared by every test in the class; boot fills it once before any test runs.
     */
    static Minecraft mc;
    /**
     * Read right after boot and before any test plays input, so it still includes the welcome line
     * from login.
     */
    static List<String> login;

    @BeforeAll
    static void boot() {
        mc = TestGame.start(false, GameType.SURVIVAL);
        login = mc.gui.lines();
    }

    @Test
    void bootAnswersCommandsAndRunsListeners() {
        // PlayerOnboarding: starting capital (4096 = 1 sun) lands in the virtual balance at login.
        assertTrue(login.contains("[chat] Welcome! You received 1 sun of starting capital"), login.toString());
        // The balance command must print exactly one line, matching the starting capital.
        assertEquals(List.of("[chat] Balance: 1 sun"), TestGame.play(mc, "/ccn balance"));
        // ShopTooltips (client subscriber) reads the mirror the login sync filled.
        assertTrue(ClientMarket.INSTANCE.synced());
        assertTrue(ClientMarket.INSTANCE.rules().shopEnabled(), "rules payload reached the client");
        assertEquals(4096, ClientMarket.INSTANCE.balance());
        // The expected price is taken from the client mirror, so the tooltip and placement checks
        // compare against what the client holds rather than a fixed number.
        long price = ClientMarket.INSTANCE.shopPrice(Items.COBBLESTONE);
        assertTrue(TestGame.play(mc, "tooltip minecraft:cobblestone").contains("[tooltip] Buy: " + Coin.compact(price) + " spurs"));
        // InfiniteSourceHandler: a placement from an infinite source is charged.
        ItemStack source = new ItemStack(Items.COBBLESTONE);
        source.set(CCNComponents.INFINITE_SOURCE.get(), true);
        // TestGame.player resolves the server-side player, so the marked stack goes into the hand
        // the server sees.
        TestGame.player(mc).setItemInHand(InteractionHand.MAIN_HAND, source);
        List<String> shown = TestGame.play(mc, "place");
        assertTrue(shown.contains("[place] placed minecraft:cobblestone"), shown.toString());
        // Only the start of the line is compared, so the text after the formatted price is not
        // pinned down.
        assertTrue(shown.stream().anyMatch(l -> l.startsWith("[action bar] Placed for " + Coin.format(price).getString())), shown.toString());
    }

    @Test
    void infiniteSourceComponentIsRegistered() {
        // The type looked up by id in the game registry must be the very same instance the
        // deferred holder resolves to, not merely an equal one.
        var type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(CCN.id("infinite_source"));
        assertNotNull(type);
        assertSame(type, CCNComponents.INFINITE_SOURCE.get());
    }

    @Test
    void configFileWrittenWithDefaultsAndReadWhenPresent(@TempDir Path tmp) throws Exception {
        Path file = FMLPaths.CONFIGDIR.get().resolve("creativecostsnumismatics-common.toml");
        String text = Files.readString(file);
        assertTrue(text.contains("elasticity = 0.6"), text);
        assertTrue(text.contains("bulkBuyCount = 8"), text);
        assertTrue(text.contains("Price elasticity. price = base * (baseSupply / supply) ^ elasticity."), text);
        assertTrue(text.contains("[onboarding]"), text);

        // The edited copy goes into the JUnit temporary folder, so the config file the mod wrote
        // is never rewritten.
        Path edited = tmp.resolve("common.toml");
        Files.writeString(edited, text.replace("elasticity = 0.6", "elasticity = 1.5")
                .replace("bulkBuyCount = 8", "bulkBuyCount = 999"));
        try {
            CCNConfig.SPEC.load(edited);
            assertEquals(1.5, CCNConfig.ELASTICITY.get());
            // 999 is outside the allowed range for bulkBuyCount, so the spec keeps the default of
            // 8 while it takes the valid elasticity of 1.5.
            assertEquals(8, CCNConfig.BULK_BUY_COUNT.get(), "out of range falls back to the default");
        } finally {
            // Reloading the original file in finally restores the defaults even if an assertion
            // fails, so the check below and later tests in this JVM see elasticity 0.6 again.
            CCNConfig.SPEC.load(file);
        }
        assertEquals(0.6, CCNConfig.ELASTICITY.get());
    }
}
