/*
 * Hooks the delivery mod's contract payout so that the reward paid and the follow-up work are
 * decided by ContractSupply. Inside pay, the redirect replaces each rewardSpurs() call with
 * ContractSupply.rewardOnArrival. The return hook then calls ContractSupply.onContractPaid, but
 * only when pay reports success. Both hooks use require = 0, so if the target class or call site
 * is not found they simply do not apply.
 */
package com.lanvitor.ccn.mixin.compat;

import com.lanvitor.ccn.shop.ContractSupply;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Completed-contract wiring (a separate mod, so again by target name). */
@Mixin(targets = "io.github.ildimas.createdelivery.delivery.DeliveryPayout", remap = false)
public abstract class DeliveryPayoutMixin {

    /** Notifies {@link ContractSupply} when a contract has been paid. */
    @Inject(method = "pay", at = @At("RETURN"), remap = false, require = 0)
    private static void ccn$restockMarket(ServerLevel level, @Coerce Object contract,
                                          CallbackInfoReturnable<Boolean> cir) {
        // Boolean.TRUE.equals treats a null or false return as unpaid, so a refused or failed
        // payout never notifies ContractSupply.
        if (Boolean.TRUE.equals(cir.getReturnValue())) {
            ContractSupply.onContractPaid(level, contract);
        }
    }

    /** The reward paid on arrival comes from {@link ContractSupply#rewardOnArrival}. */
    @Redirect(method = "pay",
            at = @At(value = "INVOKE",
                     target = "Lio/github/ildimas/createdelivery/delivery/DeliveryZonesSavedData$DeliveryContract;rewardSpurs()I"),
            remap = false, require = 0)
    private static int ccn$revalueOnArrival(@Coerce Object contract) {
        return ContractSupply.rewardOnArrival(contract);
    }

}
