// Stand-in for Minecraft's Fluid: a registered fluid, the bucket that holds it and whether it is a source.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public class Fluid {
    private final Supplier<Item> bucket;
    private final boolean source;

    public Fluid(Supplier<Item> bucket, boolean source) { this.bucket = bucket; this.source = source; }

    /** The filled bucket, or air for a fluid that has none. */
    public Item getBucket() { return bucket.get(); }

    /** A flowing fluid's default state is not a source (nor is the empty fluid's). */
    public FluidState defaultFluidState() { return new FluidState(source); }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.FLUID.getKey(this)); }
}
