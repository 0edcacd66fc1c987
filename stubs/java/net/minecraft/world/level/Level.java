// Stand-in for Minecraft's Level: one side's world (its blocks are not simulated here).
package net.minecraft.world.level;

public abstract class Level implements LevelAccessor {
    private final boolean clientSide;

    protected Level(boolean clientSide) { this.clientSide = clientSide; }

    @Override
    public boolean isClientSide() { return clientSide; }
}
