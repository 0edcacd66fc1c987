// Stand-in for Minecraft's DataComponents: the vanilla item components the mod and the sample items use.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Unit;
import net.minecraft.world.item.Rarity;

public final class DataComponents {
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size",
            DataComponentType.<Integer>builder().persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT).build());
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage",
            DataComponentType.<Integer>builder().persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT).build());
    /**
     * The real rarity and fire_resistant components are persistent too; here neither has a codec,
     * so neither is saved with a stack.
     */
    public static final DataComponentType<Rarity> RARITY = register("rarity",
            DataComponentType.<Rarity>builder().networkSynchronized(
                    ByteBufCodecs.idMapper(i -> Rarity.values()[i], Rarity::ordinal)).build());
    public static final DataComponentType<Unit> FIRE_RESISTANT = register("fire_resistant",
            DataComponentType.<Unit>builder().networkSynchronized(
                    ByteBufCodecs.idMapper(i -> Unit.INSTANCE, u -> 0)).build());

    private DataComponents() {}

    private static <T> DataComponentType<T> register(String name, DataComponentType<T> type) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name), type);
    }
}
