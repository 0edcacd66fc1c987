// Stand-in for Minecraft's Bootstrap: fills the built-in registries with the vanilla sample.
package net.minecraft.server;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {}

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        // This only forces these classes to load, which runs their static setup; the game's
        // bootstrap does much more registry setup.
        touch(DataComponents.MAX_STACK_SIZE, Blocks.AIR, Items.AIR, Fluids.EMPTY, RecipeType.CRAFTING);
    }

    private static void touch(Object... loaded) {}
}
