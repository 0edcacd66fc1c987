package com.lanvitor.ccn.mixin.compat;

import com.lanvitor.ccn.market.DeliveryMarket;
import com.lanvitor.ccn.market.DeliveryOffers;
import com.lanvitor.ccn.market.TradeMarket;

import java.util.OptionalInt;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Contract pricing (a separate mod, so it is mixed in by target name). Unit values are scaled
 * through {@link TradeMarket} when pricing is linked; offers and contract totals are repriced
 * while the delivery market is shared. */
@Mixin(targets = "io.github.ildimas.createdelivery.contract.ContractPricing", remap = false)
public abstract class ContractPricingMixin {

    /** Scales the per-trade unit value. */
    @Inject(method = "unitValue",
            at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void ccn$scaleBase(@Coerce Object config, String tradeId, int fallback, CallbackInfoReturnable<Integer> cir) {
        // Gated on pricingLinked only, so this applies whether or not the market is shared.
        if (TradeMarket.pricingLinked()) {
            cir.setReturnValue(TradeMarket.scale(tradeId, cir.getReturnValue()));
        }
    }

    /** Scales the quoted contract unit price. */
    @Inject(method = "unitContractValue(Ljava/lang/String;)Ljava/util/OptionalInt;",
            at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void ccn$scaleContractQuote(String tradeId, CallbackInfoReturnable<OptionalInt> cir) {
        // Empty quotes stay empty; only a present value is scaled.
        cir.setReturnValue(ccn$scaleQuote(tradeId, cir.getReturnValue()));
    }

    /** Scales the quoted market unit price. */
    @Inject(method = "unitMarketValue(Ljava/lang/String;)Ljava/util/OptionalInt;",
            at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void ccn$scaleMarketQuote(String tradeId, CallbackInfoReturnable<OptionalInt> cir) {
        cir.setReturnValue(ccn$scaleQuote(tradeId, cir.getReturnValue()));
    }

    private static OptionalInt ccn$scaleQuote(String tradeId, OptionalInt original) {
        // Null, empty and unlinked cases return the original object itself.
        if (original == null || original.isEmpty() || !TradeMarket.pricingLinked()) {
            return original;
        }
        return OptionalInt.of(TradeMarket.scale(tradeId, original.getAsInt()));
    }

    /** Reprices each priced contract offer from the shared market. */
    @Inject(method = "pricedContractOffer",
            at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void ccn$repriceContractOffer(Level level, @Coerce Object contractOffer, CallbackInfoReturnable<Object> cir) {
        // A null offer from the pricing mod is left as is.
        if (DeliveryMarket.sharing() && cir.getReturnValue() != null) {
            cir.setReturnValue(DeliveryOffers.reprice(cir.getReturnValue()));
        }
    }

    /**
     * Replaces the contract total with the market payout for the requested count, clamped to
     * the int range; a non-positive payout keeps the original price.
     */
    @Inject(method = "contractPrice",
            at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void ccn$repriceContractTotal(Level level, @Coerce Object contractOffer, CallbackInfoReturnable<Integer> cir) {
        if (!DeliveryMarket.sharing()) return;
        String tradeId = DeliveryOffers.tradeId(contractOffer);
        int count = DeliveryOffers.requestedCount(contractOffer);
        // A missing trade id or a non-positive count keeps the original total.
        if (tradeId == null || count <= 0) return;
        long reward = DeliveryMarket.payout(tradeId, count);
        // A payout of 0 or less keeps the original price. Larger payouts are capped, e.g.
        // 3,000,000,000 becomes 2,147,483,647.
        if (reward > 0) {
            cir.setReturnValue((int) Math.clamp(reward, 1L, Integer.MAX_VALUE));
        }
    }

}
