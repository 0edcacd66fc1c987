// Stand-in for Minecraft's HolderSet: the members of one bound tag.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    final class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private final List<T> members;

        public Named(TagKey<T> key, List<T> members) {
            this.key = key;
            this.members = List.copyOf(members);
        }

        public TagKey<T> key() { return key; }

        public int size() { return members.size(); }

        public boolean contains(T value) { return members.contains(value); }

        /**
         * Each call wraps the members in new direct holders, where the real set holds registry
         * reference holders.
         */
        public Stream<Holder<T>> stream() { return members.stream().map(Holder::direct); }

        @Override
        public Iterator<Holder<T>> iterator() { return stream().iterator(); }
    }
}
