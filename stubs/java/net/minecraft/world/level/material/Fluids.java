// Stand-in for Minecraft's Fluids: the vanilla sample (empty, water and lava, each flowing and source,
// registered in vanilla's order; a flowing fluid fills the same bucket as its source).
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid(() -> Items.AIR, false));
    public static final Fluid FLOWING_WATER = register("flowing_water", new Fluid(() -> Items.WATER_BUCKET, false));
    public static final Fluid WATER = register("water", new Fluid(() -> Items.WATER_BUCKET, true));
    public static final Fluid FLOWING_LAVA = register("flowing_lava", new Fluid(() -> Items.LAVA_BUCKET, false));
    public static final Fluid LAVA = register("lava", new Fluid(() -> Items.LAVA_BUCKET, true));

    private Fluids() {}

    private static Fluid register(String name, Fluid fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(name), fluid);
    }
}
