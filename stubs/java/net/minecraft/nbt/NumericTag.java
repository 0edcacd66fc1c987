// Stand-in for Minecraft's NumericTag: the base of the number tags, converting between number types.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract long getAsLong();

    public abstract int getAsInt();

    public abstract double getAsDouble();

    public abstract byte getAsByte();

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
