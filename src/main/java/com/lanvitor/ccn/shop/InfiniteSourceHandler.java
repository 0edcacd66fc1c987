package com.lanvitor.ccn.shop;

import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.market.MarketData;
import com.lanvitor.ccn.market.MarketEntry;
import com.lanvitor.ccn.market.MarketRules;
import com.lanvitor.ccn.market.PriceEngine;
import com.lanvitor.ccn.money.Coin;
import com.lanvitor.ccn.money.Money;
import com.lanvitor.ccn.registry.CCNComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Charges players when they place a block from a held infinite source.
 *
 * <p>Each placement costs the shop unit price times the configured
 * multiplier and draws one unit from the market. Placement is cancelled
 * when the player cannot pay.
 */
public final class InfiniteSourceHandler {

    private InfiniteSourceHandler() {}

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Placements by non-player entities and client-side events are never charged.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!CCNConfig.INFINITE_SOURCES.get()) {
            return;
        }

        // Null means an ordinary placement, which costs nothing and draws no stock.
        ItemStack source = findSourceFor(player, event);
        if (source == null) {
            return;
        }

        MarketData data = MarketData.get(player.server);
        MarketRules rules = MarketRules.fromConfig();
        MarketEntry entry = data.entry(source.getItem());

        // Checked before pricing, so a free placement neither charges nor draws down supply.
        if (ShopService.freeFor(player, entry)) {
            keepSource(player, source);
            return;
        }

        // For example, a unit price of 40 at a multiplier of 1.5 costs 60.
        long cost = Math.round(PriceEngine.shopUnitPrice(entry, rules)
                * CCNConfig.INFINITE_PRICE_MULTIPLIER.get());
        // Payment comes first: a failed withdrawal cancels the placement and leaves supply
        // untouched.
        if (!Money.withdraw(player, cost)) {
            event.setCanceled(true);
            player.displayClientMessage(Component.translatable("ccn.msg.insufficient",
                    Coin.format(cost), Coin.format(Money.balance(player))).withStyle(ChatFormatting.RED), true);
            return;
        }

        // Exactly one unit is drawn per paid placement.
        MarketEntry updated = data.adjustSupply(source.getItem(), -1);
        ShopService.broadcastDelta(player.server, List.of(updated));
        ShopService.sendBalance(player);
        // true sends this to the action bar rather than chat.
        player.displayClientMessage(Component.translatable("ccn.msg.placed",
                Coin.format(cost), Coin.format(Money.balance(player))).withStyle(ChatFormatting.DARK_AQUA), true);
        keepSource(player, source);
    }

    /**
     * A placement that goes through uses the held item up after this event; a source never runs out, so the unit
     * is put back on the server's next task. Creative players use nothing up.
     */
    private static void keepSource(ServerPlayer player, ItemStack source) {
        if (!player.hasInfiniteMaterials()) {
            player.server.execute(() -> source.grow(1));
        }
    }

    /** The held infinite source matching the placed block, or null for any other placement. */
    @Nullable
    private static ItemStack findSourceFor(ServerPlayer player, BlockEvent.EntityPlaceEvent event) {
        // The main hand is checked first: the first hand holding the placed block placed it, and
        // only a source in that hand counts.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.getItemInHand(hand);
            if (held.getItem() instanceof BlockItem block
                    && event.getPlacedBlock().is(block.getBlock())) {
                return held.has(CCNComponents.INFINITE_SOURCE.get()) ? held : null;
            }
        }
        return null;
    }
}
