package com.lanvitor.ccn.client;

import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.net.CCNPayloads;
import com.lanvitor.ccn.shop.ShopService;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client-side shop decisions shared by tooltips, mixins, and slot clicking. */
public final class ShopClient {

    private ShopClient() {}

    public static boolean shopEnabled() {
        return ClientMarket.INSTANCE.rules().shopEnabled();
    }

    /** True when the player is in creative mode and creative players are not charged. */
    public static boolean bypass() {
        Minecraft mc = Minecraft.getInstance();
        // Before a game mode exists this is false, so charges apply.
        return mc.gameMode != null
                && mc.gameMode.getPlayerMode().isCreative()
                && !CCNConfig.CHARGE_IN_CREATIVE.get();
    }

    public static boolean chargesApply() {
        return shopEnabled() && !bypass();
    }

    /** True when the local player has the synced operator permission level. */
    public static boolean isOperator() {
        Minecraft mc = Minecraft.getInstance();
        // The level comes from the synced rules, which are MarketRules.DEFAULT before sync or
        // after logout.
        return mc.player != null
                && mc.player.hasPermissions(
                        ClientMarket.INSTANCE.rules().operatorPermissionLevel());
    }

    /**
     * Routes a click on a shop slot to the server. With something on the cursor the click destroys
     * it (left click: the whole stack, otherwise one item). Otherwise it sends a buy request whose
     * mode depends on the click: middle click (5 for operators, 4 otherwise), SHIFT (3),
     * CTRL (2), right click (1), left click (0).
     */
    public static void shopSlotClicked(
            ItemStack slotStack, ItemStack carried, int button, ClickType type) {
        // The cursor is checked first, so any click while carrying something destroys instead of
        // buying, even on an empty slot.
        if (!carried.isEmpty()) {
            destroyCarried(button == 0);
            return;
        }
        if (slotStack.isEmpty()) {
            return;
        }
        int mode;
        // CLONE is checked before the modifier keys, so a shift or ctrl middle click still gives
        // the info or contract mode.
        if (type == ClickType.CLONE) {
            mode = isOperator() ? ShopService.MODE_CONTRACT : ShopService.MODE_INFO;
        } else if (Screen.hasShiftDown()) {
            mode = ShopService.MODE_INFINITE;
        } else if (Screen.hasControlDown()) {
            mode = ShopService.MODE_STACK;
        } else {
            // Only a right click buys in bulk; a hotbar key (SWAP) carries its slot as the button.
            mode = type == ClickType.PICKUP && button == 1 ? ShopService.MODE_BULK : ShopService.MODE_SINGLE;
        }
        // The request carries a one-item copy, so slotStack itself is left unchanged.
        PacketDistributor.sendToServer(new CCNPayloads.Buy(slotStack.copyWithCount(1), mode));
    }

    /**
     * Removes the whole carried stack or one item of it client-side, then tells the server to do
     * the same.
     */
    public static void destroyCarried(boolean all) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            ItemStack carried = mc.player.inventoryMenu.getCarried();
            if (!carried.isEmpty()) {
                // The client removes the items right away, before the server confirms the same
                // change.
                carried.shrink(all ? carried.getCount() : 1);
                // A stack shrunk to zero is replaced by ItemStack.EMPTY rather than kept as an
                // empty stack.
                mc.player.inventoryMenu.setCarried(carried.isEmpty() ? ItemStack.EMPTY : carried);
            }
        }
        PacketDistributor.sendToServer(new CCNPayloads.DestroyCarried(all));
    }

    /**
     * The inventory menu's index for a player-inventory slot (0-8 hotbar, 9-35 main, 40 offhand),
     * or -1 for slots that are not mapped.
     */
    public static int inventoryMenuIndex(int inventorySlot) {
        // Examples: slot 3 maps to 39, slot 20 to 20, slot 40 to 45, and slots 36-39 return -1.
        if (inventorySlot >= 0 && inventorySlot < 9) {
            return 36 + inventorySlot; // hotbar
        }
        if (inventorySlot < 36) {
            return inventorySlot; // main inventory
        }
        if (inventorySlot == 40) {
            return 45; // offhand
        }
        return -1; // armor and anything else: not mapped
    }

    /**
     * Sends a slot click to the player's inventory menu as if it were the open menu, restoring the
     * previously open menu afterwards.
     */
    public static void forwardInventoryClick(int slotIndex, int button, ClickType type) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.gameMode == null) {
            return;
        }
        AbstractContainerMenu inventory = mc.player.inventoryMenu;
        AbstractContainerMenu previous = mc.player.containerMenu;
        // handleInventoryMouseClick acts on the player's containerMenu, so the inventory menu is
        // swapped in first. The finally block restores the previous menu even if the click throws.
        mc.player.containerMenu = inventory;
        try {
            mc.gameMode.handleInventoryMouseClick(
                    inventory.containerId, slotIndex, button, type, mc.player);
        } finally {
            mc.player.containerMenu = previous;
        }
    }
}
