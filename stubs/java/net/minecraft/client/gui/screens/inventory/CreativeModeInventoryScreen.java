// Stand-in for Minecraft's CreativeModeInventoryScreen: the creative menu (here: a search tab over every item
// and the inventory tab). Its slots show CONTAINER, a page of the item list.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class CreativeModeInventoryScreen extends EffectRenderingInventoryScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    static final SimpleContainer CONTAINER = new SimpleContainer(45);
    public static final CreativeModeTab SEARCH = new CreativeModeTab(CreativeModeTab.Type.SEARCH);
    public static final CreativeModeTab INVENTORY = new CreativeModeTab(CreativeModeTab.Type.INVENTORY);
    private static CreativeModeTab selectedTab = INVENTORY;

    private final EditBox searchBox = new EditBox();

    public CreativeModeInventoryScreen(Player player) {
        super(new ItemPickerMenu(player), player.getInventory(), Component.empty());
    }

    public static CreativeModeTab selectedTab() { return selectedTab; }

    /** The shop slot showing this item (air: an empty slot) on the current page, or null when there is none. */
    public Slot slotFor(net.minecraft.world.item.Item item) {
        for (int i = 0; i < CONTAINER.getContainerSize(); i++) {
            if (CONTAINER.getItem(i).is(item)) return menu.slots.get(i);
        }
        return null;
    }

    @Override
    protected void init() { selectTab(SEARCH); }

    private void selectTab(CreativeModeTab tab) {
        selectedTab = tab;
        refreshSearchResults();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Tests the T key itself and returns false for any other key, whereas Minecraft tests the
        // chat key binding and passes other keys to the parent screen.
        if (keyCode == com.mojang.blaze3d.platform.InputConstants.KEY_T && selectedTab != SEARCH) {
            selectTab(SEARCH);
            return true;
        }
        return false;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (selectedTab != SEARCH) return false;
        searchBox.insertText(String.valueOf(c));
        refreshSearchResults();
        return true;
    }

    private void refreshSearchResults() {
        menu.items.clear();
        if (selectedTab == SEARCH) {
            String query = searchBox.getValue().toLowerCase(Locale.ROOT);
            for (var item : BuiltInRegistries.ITEM) {
                ItemStack stack = new ItemStack(item);
                if (item != Items.AIR && (query.isEmpty() || stack.getHoverName().getString().toLowerCase(Locale.ROOT).contains(query)
                        || BuiltInRegistries.ITEM.getKey(item).getPath().contains(query))) {
                    menu.items.add(stack);
                }
            }
        }
        // Shows only the first 45 matches, whereas Minecraft can scroll to the rest.
        for (int i = 0; i < CONTAINER.getContainerSize(); i++) {
            CONTAINER.setItem(i, i < menu.items.size() ? menu.items.get(i) : ItemStack.EMPTY);
        }
    }

    @Override
    protected void slotClicked(Slot slot, int slotId, int button, net.minecraft.world.inventory.ClickType type) {
        // Vanilla creative: a click on a listed item takes a copy of it for free.
        if (slot != null && slot.container == CONTAINER && !slot.getItem().isEmpty()) {
            // Unlike Minecraft, a click with a carried stack always replaces it here, and a click
            // on an empty slot does nothing.
            ItemStack stack = slot.getItem().copyWithCount(button == 2 || type == net.minecraft.world.inventory.ClickType.QUICK_MOVE
                    ? slot.getItem().getMaxStackSize() : 1);
            menu.setCarried(stack);
        }
    }

    /** Handles a click as the game would: the host calls this for clicks on the shop's slots. */
    public void clickSlot(Slot slot, int button, net.minecraft.world.inventory.ClickType type) {
        slotClicked(slot, slot == null ? -999 : slot.index, button, type);
    }

    /**
     * Empty here, whereas in Minecraft this loads or saves a saved hotbar.
     */
    public static void handleHotbarLoadOrSave(net.minecraft.client.Minecraft client, int index, boolean load, boolean save) {}

    public static class ItemPickerMenu extends AbstractContainerMenu {
        public final NonNullList<ItemStack> items = NonNullList.create();
        private final AbstractContainerMenu inventoryMenu;

        public ItemPickerMenu(Player player) {
            super(0);
            this.inventoryMenu = player.inventoryMenu;
            for (int i = 0; i < CONTAINER.getContainerSize(); i++) addSlot(new Slot(CONTAINER, i));
            Inventory inventory = player.getInventory();
            for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i));
        }

        @Override
        public ItemStack getCarried() { return inventoryMenu.getCarried(); }

        @Override
        public void setCarried(ItemStack stack) { inventoryMenu.setCarried(stack); }

        public List<ItemStack> items() { return items; }
    }
}
