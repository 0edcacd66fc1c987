// Stand-in for Minecraft's BlockPos: a block position (only named in hook signatures here).
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
}
