// Stand-in for Minecraft's Blocks: the vanilla sample of blocks behind the sample block items.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Blocks {
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone");
    public static final Block COBBLESTONE = register("cobblestone");
    public static final Block IRON_ORE = register("iron_ore");
    public static final Block IRON_BLOCK = register("iron_block");
    public static final Block OAK_LOG = register("oak_log");
    public static final Block OAK_PLANKS = register("oak_planks");
    public static final Block PISTON = register("piston");
    public static final Block COMMAND_BLOCK = register("command_block");

    private Blocks() {}

    /**
     * Every block here is a plain Block with no properties, unlike vanilla's subclasses such as
     * the piston's.
     */
    private static Block register(String name) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), new Block());
    }
}
