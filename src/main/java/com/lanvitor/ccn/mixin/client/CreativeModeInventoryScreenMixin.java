package com.lanvitor.ccn.mixin.client;

import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.client.ShopClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Routes creative-screen clicks through the shop while it is active. */
@Mixin(CreativeModeInventoryScreen.class)
public abstract class CreativeModeInventoryScreenMixin extends EffectRenderingInventoryScreen<CreativeModeInventoryScreen.ItemPickerMenu> {

    @Shadow private static CreativeModeTab selectedTab;
    @Shadow @Final static SimpleContainer CONTAINER;
    @Shadow private boolean hasClickedOutside;
    @Shadow private EditBox searchBox;

    private CreativeModeInventoryScreenMixin(CreativeModeInventoryScreen.ItemPickerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }

    /**
     * All creative-screen clicks are handled here while the shop is enabled and not bypassed.
     * Clicks on the shop container go to {@link ShopClient#shopSlotClicked}; clicks in the
     * INVENTORY tab and on player inventory slots are forwarded to the server's inventory menu.
     * The vanilla handling is cancelled in those cases.
     */
    @Inject(method = "slotClicked", at = @At("HEAD"), cancellable = true)
    private void ccn$shopClick(@Nullable Slot slot, int slotId, int button, ClickType clickType, CallbackInfo ci) {
        // With the shop off or bypassed, every click falls through to vanilla handling unchanged.
        if (!ShopClient.shopEnabled() || ShopClient.bypass()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // Clicking a shop slot moves the cursor to the end and the highlight to 0, so the whole
        // search text ends up selected.
        if (slot != null && slot.container == CONTAINER && this.searchBox != null) {
            this.searchBox.moveCursorToEnd(false);
            this.searchBox.setHighlightPos(0);
        }

        boolean inventoryTab = selectedTab.getType() == CreativeModeTab.Type.INVENTORY;

        // Vanilla passes a null slot with id -999 for clicks outside the window.
        if (slot == null) {
            // -999: a click outside the window
            if (inventoryTab && clickType == ClickType.QUICK_CRAFT) {
                // Vanilla starts and ends a drag with -999, so forwarding these keeps the drag
                // sequence on the server menu complete.
                ShopClient.forwardInventoryClick(-999, button, clickType);
            } else if (!this.menu.getCarried().isEmpty() && this.hasClickedOutside) {
                // Dropping the carried stack outside the window.
                ShopClient.forwardInventoryClick(-999, button, ClickType.PICKUP);
            }
            // Outside clicks are always cancelled, even when nothing is forwarded.
            ci.cancel();
            return;
        }

        if (inventoryTab) {
            // The slot's position in this menu is sent as the inventory menu index, so positions
            // beyond that menu's size are never forwarded.
            int index = this.menu.slots.indexOf(slot);
            if (index >= 0 && index < mc.player.inventoryMenu.slots.size()) {
                ShopClient.forwardInventoryClick(index, button, clickType);
            } else {
                // Slot outside the inventory menu: discard the carried stack.
                ShopClient.destroyCarried(button == 0);
            }
            ci.cancel();
            return;
        }

        // Non-inventory tabs from here on.
        if (clickType == ClickType.QUICK_CRAFT) {
            ci.cancel();
            return;
        }

        if (slot.container == CONTAINER) {
            ShopClient.shopSlotClicked(slot.getItem(),
                    this.menu.getCarried(),
                    button, clickType);
            ci.cancel();
            return;
        }

        // Slots that are neither the shop container nor the player inventory still reach vanilla
        // handling.
        if (slot.container == mc.player.getInventory()) {
            // Player inventory slots are mapped onto the server's inventory menu.
            int menuIndex = ShopClient.inventoryMenuIndex(slot.getSlotIndex());
            // A negative index means the slot has no inventory menu counterpart; the click is
            // still cancelled.
            if (menuIndex >= 0) {
                ShopClient.forwardInventoryClick(menuIndex, button, clickType);
            }
            ci.cancel();
        }
    }

    /** Blocks loading saved hotbars while the shop is active, unless {@code allowHotbarLoad} is set. */
    @Inject(method = "handleHotbarLoadOrSave", at = @At("HEAD"), cancellable = true)
    private static void ccn$noFreeHotbars(Minecraft client, int index, boolean load, boolean save, CallbackInfo ci) {
        // Only loading is blocked; saving a hotbar always passes through.
        if (load && ShopClient.shopEnabled()
                && !ShopClient.bypass() && !CCNConfig.ALLOW_HOTBAR_LOAD.get()) {
            ci.cancel();
        }
    }

}
