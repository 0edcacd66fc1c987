/*
 * Adds price, stock and hint lines to item tooltips, using the ClientMarket mirror's entry and
 * rules for the hovered item. onTooltip checks a fixed order of cases (infinite source, blocked,
 * operator-only for non-operators, free, out of stock), and each one ends the method with its own
 * line. Only if none applies does it add the buy, supply and shop hint lines. Outside the creative
 * inventory screen it adds nothing unless SHOW_PRICES_EVERYWHERE is set.
 */
package com.lanvitor.ccn.client;

import com.lanvitor.ccn.CCN;
import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.market.MarketEntry;
import com.lanvitor.ccn.market.MarketRules;
import com.lanvitor.ccn.market.PriceEngine;
import com.lanvitor.ccn.money.Coin;
import com.lanvitor.ccn.registry.CCNComponents;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** Price lines on item tooltips, plus the shop balance - in the creative inventory and beyond. */
@EventBusSubscriber(modid = CCN.MODID, value = Dist.CLIENT)
public final class ShopTooltips {

    private ShopTooltips() {}

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        // A shop disabled in the synced rules suppresses every line, including the infinite-source
        // one.
        if (!ShopClient.shopEnabled()) {
            return;
        }
        // inShop drives both the early exit just below and the shop-only reason and hint lines
        // further down.
        boolean inShop = Minecraft.getInstance().screen instanceof CreativeModeInventoryScreen;
        if (!inShop && !CCNConfig.SHOW_PRICES_EVERYWHERE.get()) {
            return;
        }
        ItemStack stack = event.getItemStack();
        if (stack.isEmpty()) {
            return;
        }
        ClientMarket market = ClientMarket.INSTANCE;
        MarketRules rules = market.rules();
        // Before the first market payload, entry returns a config-default entry, so tooltips still
        // show default prices rather than nothing.
        MarketEntry entry = market.entry(stack.getItem());

        // Infinite sources get their own line; this branch precedes every market reason
        // ("not for sale" included).
        if (stack.has(CCNComponents.INFINITE_SOURCE.get())) {
            event.getToolTip().add(Component.translatable(
                    "ccn.tooltip.infinite", Coin.compact(PriceEngine.shopUnitPrice(entry, rules)))
                    .withStyle(ChatFormatting.AQUA));
            return;
        }
        // Blocked items get no price lines: silent outside the shop, a reason line inside it.
        if (entry.blocked()) {
            if (inShop) {
                event.getToolTip().add(Component.translatable("ccn.tooltip.not_for_sale")
                        .withStyle(ChatFormatting.DARK_RED));
            }
            return;
        }
        // Operator-only comes before the free check: a free operator-only item must read as
        // staff-only for non-operators.
        boolean operatorOnly = entry.operatorOnly();
        if (operatorOnly && !ShopClient.isOperator()) {
            event.getToolTip().add(Component.translatable("ccn.tooltip.operators_only")
                    .withStyle(ChatFormatting.DARK_RED));
            return;
        }
        if (entry.free()) {
            event.getToolTip().add(Component.translatable("ccn.tooltip.free")
                    .withStyle(ChatFormatting.GREEN));
            return;
        }

        // Both values are computed once. The out-of-stock branch uses only the multiplier for its
        // trend label, while the normal path uses both.
        long buy = PriceEngine.shopUnitPrice(entry, rules);
        double multiplier = PriceEngine.multiplier(entry.baseSupply(), entry.supply(), rules);

        // Out-of-stock items lose the buy and hint lines but keep the supply line, so the player
        // can see how far supply sits below base.
        if (entry.outOfStock(rules.minBuyableSupply())) {
            event.getToolTip().add(Component.translatable("ccn.tooltip.out_of_stock")
                    .withStyle(ChatFormatting.RED));
            event.getToolTip().add(Component.translatable(
                    "ccn.tooltip.supply",
                    Coin.compact(entry.supply()),
                    Coin.compact(entry.baseSupply()),
                    trend(multiplier))
                    .withStyle(ChatFormatting.DARK_GRAY));
            return;
        }

        event.getToolTip().add(Component.translatable("ccn.tooltip.buy", Coin.compact(buy))
                .withStyle(ChatFormatting.GREEN));
        if (operatorOnly) {
            event.getToolTip().add(Component.translatable("ccn.tooltip.operators_only")
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        event.getToolTip().add(Component.translatable(
                "ccn.tooltip.supply",
                Coin.compact(entry.supply()),
                Coin.compact(entry.baseSupply()),
                trend(multiplier))
                .withStyle(ChatFormatting.DARK_GRAY));
        if (inShop) {
            // The bulk hint is capped at the item's stack size, so a bulk count of 64 shown on a
            // 16-stack item reads 16.
            event.getToolTip().add(Component.translatable(
                    "ccn.tooltip.hint_buy", Math.min(rules.bulkBuyCount(), stack.getMaxStackSize()))
                    .withStyle(ChatFormatting.DARK_GRAY));
            if (CCNConfig.INFINITE_SOURCES.get()) {
                event.getToolTip().add(Component.translatable("ccn.tooltip.hint_infinite")
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
            // Operators see the contract hint and others the info hint, matching the middle-click
            // mode ShopClient picks.
            event.getToolTip().add(Component.translatable(
                    ShopClient.isOperator() ? "ccn.tooltip.hint_contract" : "ccn.tooltip.hint_info")
                    .withStyle(ChatFormatting.DARK_GRAY));
            event.getToolTip().add(Component.translatable(
                    "ccn.tooltip.balance", Coin.compact(market.balance()))
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    private static String trend(double multiplier) {
        // The sign comes from the rounded percentage, so a multiplier of 1.234 gives 23 and a
        // rising "+23%". A multiplier of 0.85 gives -15, whose own minus sign prints as "-15%". A
        // multiplier of 0.996 rounds to 0 and reads as par.
        long percent = Math.round((multiplier - 1.0) * 100);
        if (percent > 0) {
            return "\u25b2 +" + percent + "%";
        }
        if (percent < 0) {
            return "\u25bc " + percent + "%";
        }
        return "\u25a0 par";
    }
}
