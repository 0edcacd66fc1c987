package com.lanvitor.ccn.mixin.compat;

import com.lanvitor.ccn.market.DeliveryMarket;
import com.lanvitor.ccn.market.DeliveryOffers;
import com.lanvitor.ccn.shop.MarketPurchase;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Contract board hooks (a separate mod, so it is mixed in by target name). They only act while
 * the delivery market is shared. */
@Mixin(targets = "io.github.ildimas.createdelivery.contract.ContractBoard", remap = false)
public abstract class ContractBoardMixin {

    /** Restocks the market offers from the shared market. */
    @Inject(method = "marketOffers(Lnet/minecraft/world/level/Level;Ljava/util/UUID;Lnet/minecraft/core/BlockPos;)Ljava/util/List;",
            at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void ccn$shareMarketStock(Level level, UUID player, BlockPos depot,
                                             CallbackInfoReturnable<List<?>> cir) {
        // With require = 0, a hook whose target method is missing is skipped instead of failing
        // the load. A null list is left as returned.
        if (DeliveryMarket.sharing() && cir.getReturnValue() != null) {
            cir.setReturnValue(DeliveryOffers.restockMarket(cir.getReturnValue()));
        }
    }

    /** Orders the placeholder offers by shortage. */
    @Inject(method = "placeholderOffers(Lnet/minecraft/world/level/Level;Ljava/util/UUID;Lnet/minecraft/core/BlockPos;)Ljava/util/List;",
            at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void ccn$rankContractsByShortage(Level level, UUID player, BlockPos depot,
                                                    CallbackInfoReturnable<List<?>> cir) {
        if (DeliveryMarket.sharing() && cir.getReturnValue() != null) {
            cir.setReturnValue(DeliveryOffers.rankByShortage(cir.getReturnValue()));
        }
    }

    /**
     * Notes the quoted trade for the current purchase and, for trades the market pool can
     * trade, replaces the supply with the live available stock.
     */
    @Inject(method = "marketSupplyForOffer",
            at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void ccn$liveStock(@Coerce Object offer, CallbackInfoReturnable<Integer> cir) {
        // Every shared quote is reported to MarketPurchase, including one with a null trade id,
        // before the stock override.
        if (DeliveryMarket.sharing() && offer != null) {
            String trade = DeliveryOffers.tradeId(offer);
            MarketPurchase.quoting(trade);
            // Pools that are not tradeable keep the supply the board computed.
            if (trade != null && DeliveryMarket.pool(trade).tradeable()) {
                cir.setReturnValue(DeliveryMarket.available(trade));
            }
        }
    }

    /** Rejects market orders below the configured minimum order quantity. */
    @Inject(method = "acceptMarketOrder",
            at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void ccn$enforceMinimumOrder(ServerPlayer player, BlockPos depot,
                                                int index, int count,
                                                CallbackInfoReturnable<Boolean> cir) {
        // A minimum of 0 or 1 never rejects an order. For example, with 16 an order of 15 is
        // refused and 16 passes.
        int min = DeliveryMarket.minimumOrder();
        if (DeliveryMarket.sharing() && min > 1 && count < min) {
            player.displayClientMessage(Component.translatable(
                    "ccn.msg.market_minimum_order", min).withStyle(ChatFormatting.RED), false);
            // Returning false at HEAD ends the order before the board's own handling runs.
            cir.setReturnValue(false);
        }
    }

    /** Opens a purchase scope for the order; settled by whether the order was accepted. */
    @Inject(method = "acceptMarketOrder", at = @At("HEAD"), remap = false, require = 0)
    private static void ccn$beginPurchase(ServerPlayer player, BlockPos depot,
                                          int index, int count,
                                          CallbackInfoReturnable<Boolean> cir) {
        // Paired with the RETURN hook below, which closes the scope this opens.
        MarketPurchase.begin();
    }

    /**
     * A false or null result settles the purchase as not accepted.
     */
    @Inject(method = "acceptMarketOrder", at = @At("RETURN"), remap = false, require = 0)
    private static void ccn$settlePurchase(ServerPlayer player, BlockPos depot,
                                           int index, int count,
                                           CallbackInfoReturnable<Boolean> cir) {
        MarketPurchase.settle(Boolean.TRUE.equals(cir.getReturnValue()));
    }

}
