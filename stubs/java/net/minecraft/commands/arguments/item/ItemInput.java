// Stand-in for Minecraft's ItemInput: an item typed in a command.
package net.minecraft.commands.arguments.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record ItemInput(Item item) {
    public Item getItem() { return item; }

    public ItemStack createItemStack(int count, boolean allowOversizedStacks) { return new ItemStack(item, count); }
}
