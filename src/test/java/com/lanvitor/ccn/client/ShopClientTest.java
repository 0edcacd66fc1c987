/*
 * Boots one creative game with charging in creative switched on and drives the shop from the
 * client. Binning a carried stack is checked one item or all at a time, with the client's carried
 * stack and the server's kept in step. The middle-click and hotbar-key paths of
 * ShopClient.shopSlotClicked are checked, and so is the client mirror being cleared on disconnect
 * and refilled on rejoin. The mod's config screen factory is checked last. All tests share the one
 * game, so tests that change the inventory or modifier state reset it.
 */
package com.lanvitor.ccn.client;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvitor.ccn.CCN;
import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.TestGame;
import com.lanvitor.ccn.market.MarketRules;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J13 and J22: shop clicks with a carried stack, click modifiers, the mirror's lifetime, the config screen. */
class ShopClientTest {
    static Minecraft mc;

    @BeforeAll
    static void boot() {
        mc = TestGame.start(false, GameType.CREATIVE);
        // Charging is on so that the hotbar-key purchase really goes through a charge, even though
        // the player is in creative mode.
        CCNConfig.CHARGE_IN_CREATIVE.set(true);
    }

    @Test
    void aClickWithACarriedStackBinsItOnBothSides() {
        ServerPlayer player = TestGame.player(mc);
        // The ten ingots are set on the server player and broadcast, so the client's inventory
        // holds them before the screen opens.
        player.getInventory().setItem(9, new ItemStack(Items.IRON_INGOT, 10));
        player.inventoryMenu.broadcastChanges();
        long balance = ClientMarket.INSTANCE.balance();
        List<String> shown = TestGame.play(mc, "open", "carry 9", "bin one", "click minecraft:diamond right");
        // Two single binnings are expected from this sequence, taking the carried stack from 10 to
        // 8.
        assertEquals(2, shown.stream().filter(l -> l.equals("[action bar] Binned 1")).count(), shown.toString());
        // Both the client's and the server's carried counts are checked, because binning must land
        // on both sides.
        assertEquals(8, mc.player.inventoryMenu.getCarried().getCount());
        assertEquals(8, player.inventoryMenu.getCarried().getCount());
        assertTrue(TestGame.play(mc, "bin all").contains("[action bar] Binned 8"));
        assertTrue(mc.player.inventoryMenu.getCarried().isEmpty());
        assertTrue(player.inventoryMenu.getCarried().isEmpty());
        assertTrue(player.getInventory().items.stream().allMatch(ItemStack::isEmpty));
        // Binning never touches the balance.
        assertEquals(balance, ClientMarket.INSTANCE.balance());
    }

    @Test
    void aMiddleClickIsMarketInfoWhateverModifierIsHeld() {
        // A modifier is held during the middle click, ClickType.CLONE; it is cleared in finally so
        // it cannot leak into later clicks.
        Screen.setModifiers(true, false);
        try {
            ShopClient.shopSlotClicked(new ItemStack(Items.COBBLESTONE), ItemStack.EMPTY, 2, ClickType.CLONE);
        } finally {
            Screen.setModifiers(false, false);
        }
        // One waited tick lets the server's reply reach chat.
        assertTrue(TestGame.play(mc, "wait 1").contains("[chat] Market: minecraft:cobblestone"));
        // Market info must not also hand out the item.
        assertTrue(TestGame.player(mc).getInventory().items.stream().allMatch(ItemStack::isEmpty));
    }

    @Test
    void hotbarKeyTwoOverAShopSlotBuysOneNotABulkLot() {
        // Button 1 with SWAP is the hotbar key for slot two; the check wants a single item bought,
        // not a bulk lot.
        ShopClient.shopSlotClicked(new ItemStack(Items.IRON_INGOT), ItemStack.EMPTY, 1, ClickType.SWAP);
        List<String> shown = TestGame.play(mc, "wait 1");
        assertTrue(shown.stream().anyMatch(l -> l.startsWith("[action bar] Bought 1 Iron Ingot for")), shown.toString());
        // Clears the bought ingot so later tests in this class start with an empty inventory.
        TestGame.player(mc).getInventory().items.replaceAll(stack -> ItemStack.EMPTY);
    }

    @Test
    void loggingOutClearsTheMirrorAndRejoiningFillsIt() {
        assertTrue(ClientMarket.INSTANCE.synced());
        // Disconnecting alone must clear the mirror: it is no longer synced, has a zero balance
        // and holds the default rules.
        mc.disconnect();
        assertFalse(ClientMarket.INSTANCE.synced());
        assertEquals(0, ClientMarket.INSTANCE.balance());
        assertEquals(MarketRules.DEFAULT, ClientMarket.INSTANCE.rules());
        // Five ticks after a fresh start, as TestGame.start uses, give the login sync time to
        // arrive again.
        mc.startIntegratedServer();
        mc.runTicks(5);
        assertTrue(ClientMarket.INSTANCE.synced());
        // After rejoining, the rules equal a fresh read of the config, not the defaults.
        assertEquals(MarketRules.fromConfig(), ClientMarket.INSTANCE.rules());
    }

    @Test
    void theConfigScreenFactoryIsRegistered() {
        ModContainer mod = ModList.get().getModContainerById(CCN.MODID).orElseThrow();
        IConfigScreenFactory factory = mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        // A null parent screen is passed; only the list of config files on the screen is checked.
        ConfigurationScreen screen = (ConfigurationScreen) factory.createScreen(mod, null);
        assertEquals(List.of("creativecostsnumismatics-common.toml"), screen.files());
    }
}
