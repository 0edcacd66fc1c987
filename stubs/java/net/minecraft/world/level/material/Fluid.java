// Stand-in for Minecraft's Fluid: a registered fluid and the bucket that holds it.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public class Fluid {
    private final Supplier<Item> bucket;

    public Fluid(Supplier<Item> bucket) { this.bucket = bucket; }

    /** The filled bucket, or air for a fluid that has none. */
    public Item getBucket() { return bucket.get(); }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.FLUID.getKey(this)); }
}
