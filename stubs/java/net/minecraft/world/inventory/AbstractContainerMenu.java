// Stand-in for Minecraft's AbstractContainerMenu: slots, the stack on the cursor, and change syncing.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    private int stateId;
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private ItemStack lastCarried = ItemStack.EMPTY;
    private ContainerSynchronizer synchronizer;

    /** Where a server menu's changes go: the client copy of the menu. */
    public interface ContainerSynchronizer {
        void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack);

        void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack);
    }

    protected AbstractContainerMenu(int containerId) { this.containerId = containerId; }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    public ItemStack getCarried() { return carried; }

    public void setCarried(ItemStack stack) { carried = stack; }

    public int incrementStateId() { return stateId = stateId + 1 & 32767; }

    public void setSynchronizer(ContainerSynchronizer synchronizer) { this.synchronizer = synchronizer; }

    /** Sends every slot (and the cursor) that changed since the last call to the synchronizer. */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (!ItemStack.matches(now, lastSlots.get(i))) {
                lastSlots.set(i, now.copy());
                if (synchronizer != null) synchronizer.sendSlotChange(this, i, now.copy());
            }
        }
        if (!ItemStack.matches(carried, lastCarried)) {
            lastCarried = carried.copy();
            if (synchronizer != null) synchronizer.sendCarriedChange(this, carried.copy());
        }
    }

    /** A plain pick-up click: swap the cursor with the slot, or merge the cursor into a matching stack. */
    public void clicked(int slotId, int button, ClickType type) {
        if (slotId == -999) {
            if (type == ClickType.PICKUP && !carried.isEmpty()) carried = ItemStack.EMPTY; // thrown out of the window
            return;
        }
        if (slotId < 0 || slotId >= slots.size() || type != ClickType.PICKUP) return;
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (!carried.isEmpty() && !inSlot.isEmpty() && ItemStack.isSameItemSameComponents(carried, inSlot)) {
            int moved = Math.min(carried.getCount(), inSlot.getMaxStackSize() - inSlot.getCount());
            inSlot.grow(moved);
            carried.shrink(moved);
            if (carried.isEmpty()) carried = ItemStack.EMPTY;
        } else {
            slot.set(carried);
            carried = inSlot;
        }
    }
}
