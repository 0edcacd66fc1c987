/*
 * Checks the creative-screen and contractor-screen hooks by calling their handler methods
 * directly, plus the client-to-menu inventory forwarding. A cancellable callback is passed to the
 * hotbar handler, and whether it was cancelled shows if loading or saving a hotbar goes through
 * under the current config. The forwarding test puts items into a player slot, forwards a pickup
 * click through ShopClient's slot mapping and checks both server and client state after ticks
 * pass. The contractor handler is reached by reflection and checked for index clamping.
 */
package com.lanvitor.ccn.mixin;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.TestGame;
import com.lanvitor.ccn.client.ShopClient;
import com.lanvitor.ccn.mixin.client.CreativeModeInventoryScreenMixin;
import com.lanvitor.ccn.mixin.compat.client.ContractorScreenMixin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * J27: the host applies no mixins, so their handlers are called as the injected code would call them, and the
 * inventory forwarding they rest on runs through the booted game.
 */
class CreativeScreenRoutingTest {
    static Minecraft mc;

    @BeforeAll
    static void boot() {
        mc = TestGame.start(false, GameType.SURVIVAL);
    }

    static boolean hotbarCancelled(boolean load, boolean save) {
        // Marked cancellable so the handler's cancel call can be observed afterwards.
        CallbackInfo ci = new CallbackInfo("handleHotbarLoadOrSave", true);
        // Arguments follow the hooked method: the client, a hotbar index of 0, and the load and
        // save flags.
        TestGame.callHandler(CreativeModeInventoryScreenMixin.class, "ccn$noFreeHotbars", mc, 0, load, save, ci);
        return ci.isCancelled();
    }

    @Test
    void loadingASavedHotbarIsBlockedWhileTheShopIsActive() {
        assertTrue(hotbarCancelled(true, false));
        assertFalse(hotbarCancelled(false, true), "saving a hotbar always passes");
        // With hotbar loading allowed, the same load is no longer cancelled; the flag is reset in
        // finally.
        CCNConfig.ALLOW_HOTBAR_LOAD.set(true);
        try {
            assertFalse(hotbarCancelled(true, false));
        } finally {
            CCNConfig.ALLOW_HOTBAR_LOAD.set(false);
        }
    }

    @Test
    void inventoryClicksAreForwardedToTheInventoryMenu() {
        TestGame.player(mc).getInventory().setItem(3, new ItemStack(Items.COBBLESTONE, 5));
        // Changes are broadcast and two ticks run so the client sees the cobblestone before the
        // click is forwarded.
        TestGame.player(mc).inventoryMenu.broadcastChanges();
        mc.runTicks(2);
        // Inventory slot 3 is mapped to its index in the inventory menu, and a left-click PICKUP
        // lifts the whole stack of 5 onto the cursor.
        ShopClient.forwardInventoryClick(ShopClient.inventoryMenuIndex(3), 0, ClickType.PICKUP);
        mc.runTicks(2);
        assertEquals(5, TestGame.player(mc).inventoryMenu.getCarried().getCount());
        assertTrue(TestGame.player(mc).getInventory().getItem(3).isEmpty());
        // The client's carried stack matches the server's after the sync ticks.
        assertEquals(5, mc.player.inventoryMenu.getCarried().getCount());
        assertSame(mc.player.inventoryMenu, mc.player.containerMenu, "the open menu is restored");
        // Slot 40 maps to menu index 45, while slot 37 gets -1 because armour slots have no
        // mapping.
        assertEquals(45, ShopClient.inventoryMenuIndex(40));
        assertEquals(-1, ShopClient.inventoryMenuIndex(37), "armour slots are not mapped");
    }

    @Test
    void aStaleContractorSelectionIsClampedToTheFirstOffer() throws Exception {
        // The handler is private, so it is looked up by its declared signature and made
        // accessible.
        Method handler = ContractorScreenMixin.class.getDeclaredMethod("ccn$selectionInRange", List.class, int.class);
        handler.setAccessible(true);
        // An empty anonymous subclass supplies an instance to invoke the handler on.
        Object mixin = new ContractorScreenMixin() {};
        assertEquals("b", handler.invoke(mixin, List.of("a", "b"), 1));
        // An out-of-range index of 5 falls back to the first entry.
        assertEquals("a", handler.invoke(mixin, List.of("a", "b"), 5));
        // With an empty list there is no first entry, so the index error from the lookup surfaces
        // wrapped by reflection.
        var e = assertThrows(InvocationTargetException.class, () -> handler.invoke(mixin, List.of(), 0));
        assertInstanceOf(IndexOutOfBoundsException.class, e.getCause(), "an empty list keeps the original call");
    }
}
