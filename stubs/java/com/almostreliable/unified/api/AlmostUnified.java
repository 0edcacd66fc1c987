// Stand-in for AlmostUnified's API facade: the unified c:<form>/<material> item tags and the item kept for each.
package com.almostreliable.unified.api;

import com.mojang.datafixers.util.Pair;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public final class AlmostUnified {
    public static final AlmostUnified INSTANCE = new AlmostUnified();

    private static final Set<String> FORMS =
            Set.of("ingots", "nuggets", "dusts", "plates", "gems", "raw_materials", "storage_blocks");

    /** Members of a tag are kept in this order of their namespace: minecraft first, then alphabetically. */
    private static final Comparator<Item> PRIORITY = Comparator
            .comparing((Item item) -> !BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("minecraft"))
            .thenComparing(item -> BuiltInRegistries.ITEM.getKey(item).getNamespace());

    private AlmostUnified() {}

    /** True once item tags are bound, i.e. a world's data packs are loaded. */
    public boolean isRuntimeLoaded() {
        return BuiltInRegistries.ITEM.getTags().findAny().isPresent();
    }

    /** The unified tags: c:<form>/<material> with two or more members. */
    public Collection<TagKey<Item>> getTags() {
        return BuiltInRegistries.ITEM.getTags()
                .filter(pair -> unifiable(pair.getFirst()) && pair.getSecond().size() >= 2)
                .map(Pair::getFirst)
                .toList();
    }

    public Collection<Item> getTagEntries(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.getTag(tag).map(AlmostUnified::members).orElse(List.of());
    }

    /** The member kept for the tag, or null when the tag has none. */
    public Item getTagTargetItem(TagKey<Item> tag) {
        return getTagEntries(tag).stream().min(PRIORITY).orElse(null);
    }

    private static boolean unifiable(TagKey<Item> tag) {
        String path = tag.location().getPath();
        int slash = path.indexOf('/');
        return tag.location().getNamespace().equals("c") && slash > 0 && path.indexOf('/', slash + 1) < 0
                && FORMS.contains(path.substring(0, slash));
    }

    private static List<Item> members(HolderSet.Named<Item> set) {
        return set.stream().map(Holder::value).toList();
    }
}
