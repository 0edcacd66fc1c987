package com.lanvitor.ccn.market;

import com.lanvitor.ccn.CCN;
import com.lanvitor.ccn.CCNConfig;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;

/**
 * Recipe unification as AlmostUnified's runtime reports it.
 * <p>
 * This asks the runtime which items of each unified tag lost to the item the pack kept, so those duplicates can be
 * folded onto the kept item.
 * <p>
 * Everything goes through the API by name. A missing mod, an API of a different shape, or a runtime that has not
 * been built yet all leave the map empty.
 */
public final class AlmostUnified {

    /**
     * Resolved with Class.forName in reload, so this class loads and runs even when AlmostUnified
     * is not installed.
     */
    private static final String FACADE = "com.almostreliable.unified.api.AlmostUnified";

    /** Discarded duplicate -> the item the pack kept for its tag. */
    private static volatile Map<Item, Item> targets = Map.of();

    private AlmostUnified() {}

    /**
     * True only after a reload found at least one duplicate. It is false when the config is off,
     * the mod is absent, the runtime is not built or the read failed.
     */
    public static boolean active() {
        return !targets.isEmpty();
    }

    /** The pack's item for this one, or the item itself when AlmostUnified folds nothing. */
    public static Item target(Item item) {
        return targets.getOrDefault(item, item);
    }

    /** Whether this item is the discarded duplicate of another one rather than a real product. */
    public static boolean duplicate(Item item) {
        return targets.containsKey(item);
    }

    public static void reload() {
        // Cleared first, so every early return and every failure below leaves no mapping from an
        // earlier reload.
        targets = Map.of();
        if (!CCNConfig.UNIFY_DUPLICATES.get() || !ModList.get().isLoaded("almostunified")) {
            return;
        }
        try {
            Class<?> facade = Class.forName(FACADE);
            // INSTANCE is read as a static field, hence the null receiver.
            Object instance = facade.getField("INSTANCE").get(null);
            if (!(boolean) facade.getMethod("isRuntimeLoaded").invoke(instance)) {
                CCN.LOG.info("AlmostUnified is installed but has not built a runtime; no duplicates folded");
                return;
            }
            // One write of an immutable map, so readers of the volatile field see the old map or
            // the new one whole, never half-built.
            targets = Map.copyOf(read(facade, instance));
            CCN.LOG.info("AlmostUnified: {} duplicate items folded onto the copy the pack kept", targets.size());
        } catch (Throwable t) {
            CCN.LOG.warn("Could not read AlmostUnified's unification ({}); duplicates stay separate", t.toString());
        }
    }

    private static Map<Item, Item> read(Class<?> facade, Object api) throws Exception {
        Method tags = facade.getMethod("getTags");
        Method entries = facade.getMethod("getTagEntries", TagKey.class);
        Method targetItem = facade.getMethod("getTagTargetItem", TagKey.class);

        // Every member of a unified tag other than its kept item maps onto that kept item. An item that is
        // a member of several tags keeps the mapping of the last tag met.
        Map<Item, Item> out = new HashMap<>();
        // Unchecked casts. A collection of another element type fails while iterating, and reload
        // catches it.
        for (TagKey<Item> tag : (Collection<TagKey<Item>>) tags.invoke(api)) {
            Item kept = (Item) targetItem.invoke(api, tag);
            // A tag with no kept item folds nothing, since there is nothing to fold onto.
            if (kept == null || kept == Items.AIR) {
                continue;
            }
            for (Item member : (Collection<Item>) entries.invoke(api, tag)) {
                if (member != kept && member != Items.AIR) {
                    out.put(member, kept);
                }
            }
        }

        // Follow chains where a kept item is itself a duplicate of another one. Bounded to eight hops, so a
        // cycle gives a wrong answer rather than one that never stops.
        out.replaceAll((item, kept) -> {
            Item here = kept;
            // For example, a -> b and b -> c resolve to a -> c. The loop stops once the current
            // item is no longer a duplicate. The map is rewritten in place, so later lookups may
            // already see resolved values.
            for (int i = 0; i < 8 && out.containsKey(here); i++) {
                Item next = out.get(here);
                if (next == here) {
                    break;
                }
                here = next;
            }
            return here;
        });
        // A chain that came back around to its own item would fold that item onto itself; drop those.
        out.entrySet().removeIf(e -> e.getKey() == e.getValue());
        // Skips the registry key lookups entirely unless debug logging is on.
        if (CCN.LOG.isDebugEnabled()) {
            out.forEach((discarded, keep) -> CCN.LOG.debug("  {} -> {}",
                    BuiltInRegistries.ITEM.getKey(discarded),
                    BuiltInRegistries.ITEM.getKey(keep)));
        }
        return out;
    }
}
