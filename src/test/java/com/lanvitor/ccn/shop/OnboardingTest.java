/*
 * Tests what a player receives on first login when Numismatics and Selective Creative Inventory
 * are loaded: starting capital paid into a newly opened bank account, and access to the creative
 * shop screen. Each grant is given only once. bootLines is captured right after boot, because the
 * welcome message is sent during that first login. The ordered tests depend on each other: the
 * second restarts the game with the state the first left behind. The third test builds a separate
 * player and posts login events for it by hand.
 */
package com.lanvitor.ccn.shop;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.TestGame;
import com.lanvitor.ccn.money.Coin;
import com.lanvitor.ccn.money.Money;

import com.mcprivate.selectivecreativeinventory.SelectiveCreativeInventory;
import com.mojang.authlib.GameProfile;

import dev.ithundxr.createnumismatics.Numismatics;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** J15: starting capital into a new bank account and Selective Creative Inventory access, each once. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OnboardingTest {
    static Minecraft mc;
    static List<String> bootLines;

    @BeforeAll
    static void boot() {
        mc = TestGame.start(false, GameType.SURVIVAL, "numismatics", "selective_creative_inventory");
        // The chat lines are captured at boot, since the welcome line is sent at the first login,
        // before any test runs.
        bootLines = mc.gui.lines();
    }

    /**
     * Reads the Selective Creative Inventory data attachment that grants access to the creative
     * screen.
     */
    static boolean access(ServerPlayer p) { return p.getData(SelectiveCreativeInventory.CREATIVE_INVENTORY.get()); }

    @Test
    @Order(1)
    void firstLoginOpensABankAccountWithCapitalAndGrantsTheShopScreen() {
        ServerPlayer player = TestGame.player(mc);
        long capital = CCNConfig.STARTING_CAPITAL.get();
        assertTrue(bootLines.contains("[chat] Welcome! You received " + Coin.format(capital).getString()
                + " of starting capital"), bootLines.toString());
        assertEquals(capital, Numismatics.BANK.getAccount(player).getBalance());
        // The whole capital goes into the bank and the purse stays at 0.
        assertEquals(0, Money.purse(player));
        assertTrue(access(player));
        assertTrue(TestGame.play(mc, "open").contains("[screen] creative inventory (shop)"));
        TestGame.play(mc, "close");
    }

    @Test
    @Order(2)
    void grantsAreNotRepeatedOnTheNextLogin() {
        ServerPlayer player = TestGame.player(mc);
        // The player is left with no money and no access, so a second grant on the next login
        // would show.
        assertTrue(Money.withdraw(player, Money.balance(player)));
        player.setData(SelectiveCreativeInventory.CREATIVE_INVENTORY.get(), false);
        int before = mc.gui.lines().size();
        // The restart logs the player in again, so the player is fetched afresh after it.
        TestGame.restart(mc);
        player = TestGame.player(mc);
        List<String> shown = mc.gui.lines().subList(before, mc.gui.lines().size());
        assertTrue(shown.stream().noneMatch(l -> l.contains("starting capital")), shown.toString());
        assertEquals(0, Money.balance(player));
        assertFalse(access(player));
    }

    @Test
    void aPlayerWhoAlreadyHasMoneyGetsNoCapitalThenOrLater() {
        // A second player with a random UUID reuses the first player's connection, and its logins
        // are posted to the event bus directly.
        ServerPlayer other = new ServerPlayer(TestGame.server(mc), new GameProfile(UUID.randomUUID(), "Other"),
                TestGame.player(mc).connection);
        other.getInventory().add(new ItemStack(Coin.SPUR.item(), 5));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(other));
        assertEquals(5, Money.balance(other));
        // Holding 5 spurs at login means no bank account is opened and no capital is paid,
        // although access is still granted.
        assertNull(Numismatics.BANK.getAccount(other));
        assertTrue(access(other));

        // Spending down to zero and logging in again still pays no capital.
        assertTrue(Money.withdraw(other, 5));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(other));
        assertEquals(0, Money.balance(other));
    }
}
