// Stand-in for Minecraft's InventoryMenu: the player's own menu (0 result, 1-4 crafting, 5-8 armour,
// 9-35 main inventory, 36-44 hotbar, 45 offhand).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        super(0);
        SimpleContainer crafting = new SimpleContainer(5);
        for (int i = 0; i < 5; i++) addSlot(new Slot(crafting, i));
        for (int i = 0; i < 4; i++) addSlot(new Slot(inventory, 39 - i));
        for (int i = 9; i < 36; i++) addSlot(new Slot(inventory, i));
        for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i));
        addSlot(new Slot(inventory, Inventory.SLOT_OFFHAND));
    }
}
