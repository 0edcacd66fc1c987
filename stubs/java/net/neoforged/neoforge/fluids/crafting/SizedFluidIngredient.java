// Stand-in for NeoForge's SizedFluidIngredient: an amount (mB) of any of some fluids.
package net.neoforged.neoforge.fluids.crafting;

import java.util.List;

import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

public record SizedFluidIngredient(List<Fluid> fluids, int amount) {
    public FluidStack[] getFluids() {
        return fluids.stream().map(f -> new FluidStack(f, amount)).toArray(FluidStack[]::new);
    }
}
