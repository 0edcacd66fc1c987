// Stand-in for Minecraft's NumericTag: the base of the number tags, converting between number types.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    private final Number value;

    protected NumericTag(Number value) { this.value = value; }

    public long getAsLong() { return value.longValue(); }

    public int getAsInt() { return value.intValue(); }

    /**
     * Gives the bare number; Minecraft gives SNBT with a type suffix, like 5L.
     */
    @Override
    public String getAsString() { return String.valueOf(value); }

    @Override
    public Tag copy() { return this; }

    @Override
    public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((NumericTag) o).value.equals(value); }

    @Override
    public int hashCode() { return value.hashCode(); }

    @Override
    public String toString() { return getAsString(); }
}
