/*
 * Reports each pickup spawn to MarketPurchase as a trade line plus an amount, before the spawn
 * itself runs. Item spawns use the item's registry id and unit count. Fluid spawns use "fluid:"
 * plus the fluid id and a bucket count. Air, empty, unregistered and potion-fluid cases pass a
 * null line. The tradeId argument the spawner receives is not used. Both hooks use require = 0, so
 * they do nothing when the targets are absent.
 */
package com.lanvitor.ccn.mixin.compat;

import com.lanvitor.ccn.shop.MarketPurchase;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.fluids.FluidStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Reports every market pickup spawn to {@link MarketPurchase} with its trade line and amount. */
@Mixin(targets = "io.github.ildimas.createdelivery.delivery.MarketPickupSpawner", remap = false)
public abstract class MarketPickupSpawnerMixin {

    /**
     * Injected at HEAD, so MarketPurchase is told about the spawn even if spawn later throws.
     */
    @Inject(method = "spawn(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Ljava/lang/String;Lnet/minecraft/world/item/Item;I)Lio/github/ildimas/createdelivery/delivery/MarketPickupSpawner$PickupPlacement;",
            at = @At("HEAD"), remap = false, require = 0)
    private static void ccn$drainItemStock(ServerLevel level, BlockPos depot, String tradeId, Item item, int units,
                                           CallbackInfoReturnable<?> cir) {
        MarketPurchase.spawning(ccn$itemLine(item), units);
    }

    @Inject(method = "spawnFluid(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Ljava/lang/String;Lnet/neoforged/neoforge/fluids/FluidStack;I)Lio/github/ildimas/createdelivery/delivery/MarketPickupSpawner$PickupPlacement;",
            at = @At("HEAD"), remap = false, require = 0)
    private static void ccn$drainFluidStock(ServerLevel level, BlockPos depot, String tradeId, FluidStack fluid, int neededBuckets,
                                            CallbackInfoReturnable<?> cir) {
        // The amount here is in buckets, not units; for example, neededBuckets 3 reports 3.
        MarketPurchase.spawning(ccn$fluidLine(fluid), neededBuckets);
    }

    private static String ccn$itemLine(Item item) {
        // Air counts as having no line, so an empty item never maps to the air id.
        if (item == null || item == Items.AIR) return null;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        return id == null ? null : id.toString();
    }

    /** The trade line of a fluid is its registry id prefixed with "fluid:"; potion fluid has none. */
    private static String ccn$fluidLine(FluidStack fluid) {
        if (fluid == null || fluid.isEmpty()) return null;
        ResourceLocation id = BuiltInRegistries.FLUID.getKey(fluid.getFluid());
        // Potion fluid is excluded by its id, so it yields null just like an empty stack.
        if (id == null || "create:potion".equals(id.toString())) return null;
        // For example, a water stack gives "fluid:minecraft:water", which keeps fluid lines apart
        // from item lines that share the same id.
        return "fluid:" + id;
    }

}
