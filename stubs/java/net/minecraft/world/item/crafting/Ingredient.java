// Stand-in for Minecraft's Ingredient: a recipe slot accepting listed items and tag members.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * getItems rebuilds its list on every call, whereas Minecraft's Ingredient computes the array once
 * and keeps it.
 */
public final class Ingredient {
    public static final Ingredient EMPTY = new Ingredient(List.of(), List.of());

    private final List<Item> items;
    private final List<TagKey<Item>> tags;

    private Ingredient(List<Item> items, List<TagKey<Item>> tags) {
        this.items = items;
        this.tags = tags;
    }

    public static Ingredient of(List<Item> items, List<TagKey<Item>> tags) {
        return items.isEmpty() && tags.isEmpty() ? EMPTY : new Ingredient(List.copyOf(items), List.copyOf(tags));
    }

    /** Every accepted item; tags are read as they are bound now. */
    public ItemStack[] getItems() {
        Set<Item> out = new LinkedHashSet<>(items);
        for (TagKey<Item> tag : tags) {
            BuiltInRegistries.ITEM.getTag(tag).ifPresent(set -> set.forEach(h -> out.add(h.value())));
        }
        List<ItemStack> stacks = new ArrayList<>();
        out.forEach(item -> stacks.add(new ItemStack(item)));
        return stacks.toArray(ItemStack[]::new);
    }

    public boolean isEmpty() { return this == EMPTY; }
}
