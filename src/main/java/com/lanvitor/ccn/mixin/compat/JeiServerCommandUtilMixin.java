package com.lanvitor.ccn.mixin.compat;

import com.lanvitor.ccn.CCN;
import com.lanvitor.ccn.shop.JeiShop;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets JEI cheat mode through for players permitted to shop, and charges for JEI gives made
 * by them.
 */
@Mixin(targets = "mezz.jei.common.util.ServerCommandUtil", remap = false)
public abstract class JeiServerCommandUtilMixin {

    @Inject(method = "hasPermissionForCheatMode", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void ccn$allowShopping(Player player, @Coerce Object serverConfig, CallbackInfoReturnable<Boolean> cir) {
        // This only turns a denial into a grant, never the reverse, and only for server players.
        if (!cir.getReturnValueZ() && player instanceof ServerPlayer sp && JeiShop.mayShop(sp)) {
            cir.setReturnValue(true);
        }
    }

    /** Buys the given stack through the shop; the give is cancelled when the purchase is handled. */
    @Inject(method = "executeGive", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void ccn$chargeForGive(@Coerce Object context, ItemStack stack, @Coerce Object mode, CallbackInfo ci) {
        ServerPlayer player = ccn$player(context);
        if (player == null || !JeiShop.mayShop(player)) return;
        // A count above 1 is passed as the flag. If buy reports the purchase unhandled, JEI's own
        // give still runs.
        if (JeiShop.buy(player, stack, stack.getCount() > 1)) ci.cancel();
    }

    /**
     * Looked up on the first context's class and reused for every later context.
     */
    private static Method ccn$playerAccessor;

    /** Reads the player from the packet context via its {@code player()} accessor. */
    private static ServerPlayer ccn$player(Object context) {
        // Any failure, including a failed cast, is logged and yields null, which leaves the give
        // to JEI.
        try {
            if (ccn$playerAccessor == null) ccn$playerAccessor = context.getClass().getMethod("player");
            return (ServerPlayer) ccn$playerAccessor.invoke(context);
        } catch (Throwable t) {
            CCN.LOG.warn("Could not read the player from a JEI packet context ({})", t.toString());
            return null;
        }
    }

}
