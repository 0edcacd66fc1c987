// Stand-in for Minecraft's ListTag: an NBT list whose elements all have one type.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public final class ListTag implements Tag {
    private final List<Tag> elements = new ArrayList<>();
    private byte elementType = TAG_END;

    /** Adds the tag; false (and nothing added) when its type differs from the elements already present. */
    public boolean add(Tag tag) {
        if (!elements.isEmpty() && tag.getId() != elementType) {
            return false;
        }
        elementType = tag.getId();
        return elements.add(tag);
    }

    public Tag get(int index) {
        return elements.get(index);
    }

    public int size() {
        return elements.size();
    }

    public boolean isEmpty() {
        return elements.isEmpty();
    }

    /** The compound at the index, or a new empty one when it is not a compound. */
    public CompoundTag getCompound(int index) {
        return index >= 0 && index < elements.size() && elements.get(index) instanceof CompoundTag c
                ? c : new CompoundTag();
    }

    /** The string at the index, or "" when it is not a string. */
    public String getString(int index) {
        return index >= 0 && index < elements.size() && elements.get(index) instanceof StringTag s
                ? s.getAsString() : "";
    }

    public int getElementType() {
        return elementType;
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        elements.forEach(e -> copy.add(e.copy()));
        copy.elementType = elementType;
        return copy;
    }

    @Override
    public String getAsString() {
        return elements.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag t && t.elements.equals(elements);
    }

    @Override
    public int hashCode() {
        return elements.hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
