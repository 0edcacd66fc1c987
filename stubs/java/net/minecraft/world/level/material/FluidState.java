// Stand-in for Minecraft's FluidState: a fluid's state, here only whether it is a source.
package net.minecraft.world.level.material;

public record FluidState(boolean isSource) {}
