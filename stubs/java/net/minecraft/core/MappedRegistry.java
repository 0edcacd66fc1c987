// Stand-in for Minecraft's MappedRegistry: an insertion-ordered registry whose tags are rebound on each data load.
package net.minecraft.core;

import com.mojang.datafixers.util.Pair;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private Map<TagKey<T>, HolderSet.Named<T>> tags = Map.of();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * There is no freeze check, so registration is allowed at any time, unlike the real registry,
     * which rejects it once frozen.
     */
    public void register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        byId.put(id, value);
        byValue.put(value, id);
    }

    /** Replaces every tag with the given members, as a data-pack load does. */
    public void bindTags(Map<TagKey<T>, List<T>> bound) {
        Map<TagKey<T>, HolderSet.Named<T>> out = new LinkedHashMap<>();
        bound.forEach((tag, members) -> out.put(tag, new HolderSet.Named<>(tag, members)));
        tags = out;
    }

    public boolean isIn(TagKey<T> tag, T value) {
        HolderSet.Named<T> set = tags.get(tag);
        return set != null && set.contains(value);
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public T get(ResourceLocation id) { return id == null ? null : byId.get(id); }

    @Override
    public ResourceLocation getKey(T value) { return byValue.get(value); }

    @Override
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    @Override
    public int size() { return byId.size(); }

    public Collection<T> values() { return byId.values(); }

    @Override
    public Iterator<T> iterator() { return List.copyOf(byId.values()).iterator(); }

    @Override
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }

    @Override
    public Stream<Pair<TagKey<T>, HolderSet.Named<T>>> getTags() {
        return tags.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue()));
    }
}
