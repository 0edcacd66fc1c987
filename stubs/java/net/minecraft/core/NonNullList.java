// Stand-in for Minecraft's NonNullList: a list that holds no nulls, as menus and recipes use.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class NonNullList<E> extends ArrayList<E> {
    public static <E> NonNullList<E> create() { return new NonNullList<>(); }

    public static <E> NonNullList<E> withSize(int size, E fill) {
        NonNullList<E> list = new NonNullList<>();
        list.addAll(Collections.nCopies(size, Objects.requireNonNull(fill)));
        return list;
    }

    @Override
    public boolean add(E e) { return super.add(Objects.requireNonNull(e)); }

    @Override
    public E set(int index, E e) { return super.set(index, Objects.requireNonNull(e)); }
}
