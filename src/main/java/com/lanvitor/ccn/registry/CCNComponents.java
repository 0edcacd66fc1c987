package com.lanvitor.ccn.registry;

import com.lanvitor.ccn.CCN;
import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's item data components. */
public final class CCNComponents {
    public static final DeferredRegister<DataComponentType<?>> REGISTRY =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, CCN.MODID);

    /** Marks a stack as an infinite source: saved with the stack and synced to clients. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> INFINITE_SOURCE =
            REGISTRY.register("infinite_source", () -> DataComponentType.<Boolean>builder()
                    .persistent(Codec.BOOL)
                    .networkSynchronized(ByteBufCodecs.BOOL)
                    .build());

    private CCNComponents() {}
}
