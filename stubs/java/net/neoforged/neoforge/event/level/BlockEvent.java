// Stand-in for NeoForge's BlockEvent and its cancellable EntityPlaceEvent.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Has no block position; NeoForge's BlockEvent also gives getPos.
 */
public abstract class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockState state;

    protected BlockEvent(LevelAccessor level, BlockState state) {
        this.level = level;
        this.state = state;
    }

    public LevelAccessor getLevel() { return level; }

    public BlockState getState() { return state; }

    /**
     * Lacks NeoForge's getBlockSnapshot and getPlacedAgainst.
     */
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final Entity entity;

        public EntityPlaceEvent(LevelAccessor level, BlockState placed, Entity entity) {
            super(level, placed);
            this.entity = entity;
        }

        public Entity getEntity() { return entity; }

        public BlockState getPlacedBlock() { return getState(); }
    }
}
