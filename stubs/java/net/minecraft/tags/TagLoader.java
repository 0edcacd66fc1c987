// Stand-in for Minecraft's TagLoader: item tags from data/<ns>/tags/item/**.json, merged across packs
// ("replace": true drops earlier packs' entries), with "#ns:tag" references resolved.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only item tags are loaded here, while the game loads tags for every registry.
 */
public final class TagLoader {
    private static final Logger LOG = LoggerFactory.getLogger(TagLoader.class);
    private static final String DIR = "tags/item";

    private TagLoader() {}

    public static void loadItemTags(ResourceManager manager) {
        Map<ResourceLocation, List<String>> entries = new HashMap<>();
        manager.listResourceStacks(DIR, id -> id.getPath().endsWith(".json")).forEach((file, stack) -> {
            String path = file.getPath();
            ResourceLocation tag = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring(DIR.length() + 1, path.length() - 5));
            List<String> values = new ArrayList<>();
            for (Resource resource : stack) {
                try (Reader reader = resource.openAsReader()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) values.clear();
                    for (JsonElement e : json.getAsJsonArray("values")) {
                        // The required flag of an object entry is never read, so a missing entry
                        // never fails the tag as it can in the game.
                        values.add(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString());
                    }
                } catch (IOException | RuntimeException e) {
                    LOG.error("Couldn't read tag {} from {}: {}", tag, resource.sourcePackId(), e.toString());
                }
            }
            entries.put(tag, values);
        });
        Map<TagKey<Item>, List<Item>> bound = new HashMap<>();
        entries.keySet().forEach(tag -> bound.put(TagKey.create(Registries.ITEM, tag),
                List.copyOf(resolve(tag, entries, new HashSet<>()))));
        BuiltInRegistries.ITEM.bindTags(bound);
        LOG.info("Loaded {} item tags", bound.size());
    }

    private static Set<Item> resolve(ResourceLocation tag, Map<ResourceLocation, List<String>> entries, Set<ResourceLocation> seen) {
        Set<Item> out = new LinkedHashSet<>();
        if (!seen.add(tag)) return out;
        for (String value : entries.getOrDefault(tag, List.of())) {
            if (value.startsWith("#")) {
                out.addAll(resolve(ResourceLocation.parse(value.substring(1)), entries, seen));
            } else {
                ResourceLocation id = ResourceLocation.parse(value);
                if (BuiltInRegistries.ITEM.containsKey(id)) out.add(BuiltInRegistries.ITEM.get(id)); // absent mods' items are skipped
            }
        }
        return out;
    }
}
