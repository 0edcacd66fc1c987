/*
 * Handles shop requests on the server. handleBuy looks up the item's MarketEntry and settles it by
 * mode, in a fixed order: info, blocked check, contract, operator-only check, infinite source,
 * then a normal purchase. A normal purchase clamps the quantity and checks stock, then withdraws
 * the cost before it lowers supply and hands over items. It then broadcasts the changed entry. The
 * class also destroys cursor items and syncs market entries to clients in SYNC_BATCH-sized
 * batches. LAST_SENT_BALANCE is shared by sendBalance and tickBalances, so the periodic tick only
 * resends balances that changed.
 */
package com.lanvitor.ccn.shop;

import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.market.DeliveryMarket;
import com.lanvitor.ccn.market.MarketData;
import com.lanvitor.ccn.market.MarketEntry;
import com.lanvitor.ccn.market.MarketRules;
import com.lanvitor.ccn.market.PriceEngine;
import com.lanvitor.ccn.money.Coin;
import com.lanvitor.ccn.money.Money;
import com.lanvitor.ccn.net.CCNPayloads;
import com.lanvitor.ccn.registry.CCNComponents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-authoritative buying. The client never prices anything: a purchase request is priced
 * from the dynamic market, the player's balance is verified, and only then granted.
 * Infinite mode grants a source block item for an up-front deposit.
 */
public final class ShopService {

    /**
     * handleBuy compares its int mode against these codes; any unlisted value, like MODE_SINGLE,
     * buys a single item through the switch's default branch.
     */
    public static final int MODE_SINGLE = 0;
    public static final int MODE_BULK = 1;
    public static final int MODE_STACK = 2;
    public static final int MODE_INFINITE = 3;
    /** Report the market figures for the item instead of buying. */
    public static final int MODE_INFO = 4;
    /** List the item as a delivery contract instead of buying it (operators only). */
    public static final int MODE_CONTRACT = 5;

    private ShopService() {}

    public static void handleBuy(ServerPlayer player, ItemStack template, int mode) {
        // A disabled shop or an empty or air template is ignored with no message to the player.
        if (!CCNConfig.SHOP_ENABLED.get() || template.isEmpty() || template.getItem() == Items.AIR) return;
        Item item = template.getItem();
        MarketData data = MarketData.get(player.server);
        MarketRules rules = MarketRules.fromConfig();
        MarketEntry entry = data.entry(item);

        // Info is checked before the blocked test, so blocked items can still be inspected.
        if (mode == MODE_INFO) {
            reportMarket(player, entry, rules);
            return;
        }
        if (entry.blocked()) {
            player.displayClientMessage(Component.translatable("ccn.msg.not_for_sale")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Contract mode runs after the blocked test but before the operator-only test;
        // listForContract does its own operator check.
        if (mode == MODE_CONTRACT) {
            listForContract(player, template, entry);
            return;
        }
        if (entry.operatorOnly() && !isOperator(player)) {
            player.displayClientMessage(Component.translatable("ccn.msg.operators_only")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        if (mode == MODE_INFINITE) {
            buyInfinite(player, template, entry, rules);
            return;
        }

        int requested = switch (mode) {
            case MODE_BULK -> Math.min(CCNConfig.BULK_BUY_COUNT.get(), template.getMaxStackSize());
            case MODE_STACK -> template.getMaxStackSize();
            default -> 1;
        };
        // Clamps to 1..max stack size, so bulk with a configured count of 100 on a 64-stack item
        // gives 64, an unstackable item gives 1, and a configured count of 0 still gives 1.
        requested = Math.max(1, Math.min(requested, template.getMaxStackSize()));
        long buyable = entry.buyable(rules.minBuyableSupply());
        // Free players skip the stock check and can buy even when buyable is zero or negative.
        if (!freeFor(player, entry) && buyable <= 0) {
            player.displayClientMessage(Component.translatable("ccn.msg.out_of_stock")
                    .withStyle(ChatFormatting.RED), true);
            sound(player, SoundEvents.VILLAGER_NO, 0.4F, 1.0F);
            return;
        }
        // Takes the smaller of the request and the stock, with stock floored at 1: request 64 with
        // 10 buyable gives 10, and a free player facing 0 buyable gets 1.
        int quantity = (int) Math.min(requested, Math.max(1L, buyable));

        // Free grants leave supply untouched and broadcast nothing, so they never move the price.
        if (freeFor(player, entry)) {
            grant(player, template.copyWithCount(quantity));
            return;
        }
        long cost = PriceEngine.buyCost(entry, quantity, rules, true);
        // The withdrawal comes before any change, so a refused payment leaves supply and inventory
        // as they were.
        if (!Money.withdraw(player, cost)) {
            deny(player, cost);
            return;
        }
        // Supply drops by the granted quantity, and the returned entry is what every online client
        // is sent.
        MarketEntry updated = data.adjustSupply(item, -quantity);
        grant(player, template.copyWithCount(quantity));
        broadcastDelta(player.server, List.of(updated));
        sendBalance(player);
        sound(player, SoundEvents.EXPERIENCE_ORB_PICKUP, 0.35F, 1.2F);
        player.displayClientMessage(Component.translatable("ccn.msg.bought",
                quantity, template.getHoverName(), Coin.format(cost)).withStyle(ChatFormatting.GREEN), true);
    }

    private static void buyInfinite(ServerPlayer player, ItemStack template, MarketEntry entry, MarketRules rules) {
        if (!CCNConfig.INFINITE_SOURCES.get()) return;
        if (!(template.getItem() instanceof BlockItem)) {
            player.displayClientMessage(Component.translatable("ccn.msg.infinite_blocks_only")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // The deposit is the configured count times the current shop unit price; for example, 32
        // times 5 spurs is 160 spurs.
        long upFront = CCNConfig.INFINITE_DEPOSIT.get() * PriceEngine.shopUnitPrice(entry, rules);
        // Short-circuit: free players are never charged; everyone else gets no source unless the
        // withdrawal succeeds.
        if (!freeFor(player, entry) && !Money.withdraw(player, upFront)) {
            deny(player, upFront);
            return;
        }
        ItemStack source = template.copyWithCount(1);
        // The stack carries the INFINITE_SOURCE component; supply is not adjusted for infinite
        // sources.
        source.set(CCNComponents.INFINITE_SOURCE.get(), Boolean.TRUE);
        grant(player, source);
        sendBalance(player);
        player.displayClientMessage(Component.translatable("ccn.msg.infinite_granted", template.getHoverName())
                .withStyle(ChatFormatting.AQUA), true);
    }

    /** Lists the item as a delivery contract; operators only. */
    private static void listForContract(ServerPlayer player, ItemStack template, MarketEntry entry) {
        if (!isOperator(player)) {
            player.displayClientMessage(Component.translatable("ccn.msg.operators_only")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // A negative count means the delivery system could not take the listing.
        int written = DeliveryTrades.list(player.server, template.getItem(), false);
        if (written < 0) {
            player.displayClientMessage(Component.translatable("ccn.cmd.delivery_unavailable")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        sound(player, SoundEvents.EXPERIENCE_ORB_PICKUP, 0.35F, 0.8F);
        player.displayClientMessage(Component.translatable("ccn.msg.contract_listed",
                template.getHoverName(), Coin.compact(
                DeliveryTrades.deliveredUnitPrice(entry, false))).withStyle(ChatFormatting.AQUA), true);
    }

    /** Destroys one item of the carried stack, or all of it. */
    public static void handleDestroyCarried(ServerPlayer player, boolean all) {
        if (!CCNConfig.SHOP_ENABLED.get()) return;
        // The carried stack is the item on the cursor in the player's inventory menu.
        ItemStack carried = player.inventoryMenu.getCarried();
        if (carried.isEmpty()) return;
        int count = all ? carried.getCount() : 1;
        carried.shrink(count);
        // Swaps in ItemStack.EMPTY when the shrink used up the whole stack.
        player.inventoryMenu.setCarried(carried.isEmpty() ? ItemStack.EMPTY : carried);
        player.inventoryMenu.broadcastChanges();
        // Container id -1 with slot -1 addresses the cursor item in the vanilla protocol, so the
        // client's cursor matches the server after the shrink.
        player.connection.send(new ClientboundContainerSetSlotPacket(-1, player.inventoryMenu.incrementStateId(),
                -1, player.inventoryMenu.getCarried()));
        sound(player, SoundEvents.ITEM_BREAK, 0.4F, 1.0F);
        player.displayClientMessage(Component.translatable("ccn.msg.destroyed", count)
                .withStyle(ChatFormatting.DARK_GRAY), true);
    }

    public static boolean isOperator(ServerPlayer player) {
        return player.hasPermissions(CCNConfig.OPERATOR_PERMISSION_LEVEL.get());
    }

    private static void sound(ServerPlayer player, SoundEvent event, float volume, float pitch) {
        if (CCNConfig.TRANSACTION_SOUNDS.get()) player.playNotifySound(event, SoundSource.PLAYERS, volume, pitch);
    }

    /** Free for everyone on free entries, and for creative-mode players unless creative is charged. */
    public static boolean freeFor(ServerPlayer player, MarketEntry entry) {
        if (entry.free()) return true;
        return player.isCreative() && !CCNConfig.CHARGE_IN_CREATIVE.get();
    }

    private static void grant(ServerPlayer player, ItemStack stack) {
        // The inventory may take only part of the stack; whatever is left in it is dropped at the
        // player's feet.
        if (!player.getInventory().add(stack) && !stack.isEmpty()) player.drop(stack, false);
        player.inventoryMenu.broadcastChanges();
    }

    private static void deny(ServerPlayer player, long cost) {
        player.displayClientMessage(Component.translatable("ccn.msg.insufficient",
                Coin.format(cost), Coin.format(Money.balance(player))).withStyle(ChatFormatting.RED), true);
        sound(player, SoundEvents.CHEST_LOCKED, 0.5F, 1.0F);
    }

    /**
     * Prints shop and base unit prices, supply against base supply, and the price multiplier. The
     * delivery lines appear only when sharing is on and the entry is tradeable. They pick bulk
     * sale when marketable, else wanted, else neither, and quote payouts for 1 and 64 items.
     */
    private static void reportMarket(ServerPlayer player, MarketEntry entry, MarketRules rules) {
        player.sendSystemMessage(Component.translatable("ccn.msg.market_header", entry.item().toString())
                .withStyle(ChatFormatting.YELLOW));
        player.sendSystemMessage(Component.translatable("ccn.msg.market_price",
                Coin.format(PriceEngine.shopUnitPrice(entry, rules)), Coin.format(PriceEngine.unitPrice(entry, rules))));
        player.sendSystemMessage(Component.translatable("ccn.msg.market_supply",
                entry.supply(), entry.baseSupply(),
                String.format("%.2f", PriceEngine.multiplier(entry.baseSupply(), entry.supply(), rules))));
        if (DeliveryMarket.sharing() && entry.tradeable()) {
            String tradeId = entry.item().toString();
            DeliveryMarket.Pool pool = DeliveryMarket.pool(tradeId);
            boolean marketable = DeliveryMarket.marketable(tradeId);
            player.sendSystemMessage(Component.translatable("ccn.msg.market_side",
                    pool.threshold(), Component.translatable(marketable
                    ? "ccn.msg.side_bulk_sale" : (DeliveryMarket.wanted(tradeId)
                    ? "ccn.msg.side_wanted" : "ccn.msg.side_neither")))
                    .withStyle(marketable ? ChatFormatting.AQUA : ChatFormatting.GOLD));
            player.sendSystemMessage(Component.translatable("ccn.msg.market_haul_quote",
                    Coin.format(DeliveryMarket.payout(tradeId, 1)),
                    Coin.format(DeliveryMarket.payout(tradeId, 64)))
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * Rules go first, then the snapshot follows in batches; with 250 entries and a batch of 100
     * that is 0–99 flagged true, then 100–199 and 200–249 flagged false.
     */
    public static void syncFull(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new CCNPayloads.Rules(MarketRules.fromConfig()));
        List<MarketEntry> all = MarketData.get(player.server).snapshot();
        boolean first = true;
        for (int i = 0; i < all.size(); i += CCNPayloads.SYNC_BATCH) {
            // Each subList view is copied into its own ArrayList, so the payload holds an
            // independent list.
            List<MarketEntry> batch = new ArrayList<>(
                    all.subList(i, Math.min(all.size(), i + CCNPayloads.SYNC_BATCH)));
            PacketDistributor.sendToPlayer(player, new CCNPayloads.MarketSync(first, batch));
            first = false;
        }
        sendBalance(player);
    }

    public static void broadcastDelta(MinecraftServer server, List<MarketEntry> entries) {
        // Skipped when there is nothing to send or nobody online; every batch is flagged false,
        // unlike the first batch of syncFull.
        if (entries.isEmpty() || server.getPlayerList().getPlayers().isEmpty()) return;
        for (int i = 0; i < entries.size(); i += CCNPayloads.SYNC_BATCH) {
            List<MarketEntry> batch = new ArrayList<>(
                    entries.subList(i, Math.min(entries.size(), i + CCNPayloads.SYNC_BATCH)));
            PacketDistributor.sendToAllPlayers(new CCNPayloads.MarketSync(false, batch));
        }
    }

    public static void sendBalance(ServerPlayer player) {
        long spurs = Money.balance(player);
        // Recording the sent value keeps tickBalances from sending the same figure again on its
        // next pass.
        LAST_SENT_BALANCE.put(player.getUUID(), spurs);
        PacketDistributor.sendToPlayer(player, new CCNPayloads.Balance(spurs));
    }

    // ---- balance mirroring ----

    private static final Map<UUID, Long> LAST_SENT_BALANCE = new HashMap<>();
    private static int balanceTimer;

    public static void tickBalances(MinecraftServer server) {
        // Counts calls like MarketReport.tick, so the check runs once every 20 calls.
        if (++balanceTimer < 20) return; // once per second
        balanceTimer = 0;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            long spurs = Money.balance(player);
            Long previous = LAST_SENT_BALANCE.get(player.getUUID());
            // previous is unboxed to compare with the primitive spurs, so equal amounts match by
            // value; a missing entry always forces a send.
            if (previous == null || previous != spurs) {
                LAST_SENT_BALANCE.put(player.getUUID(), spurs);
                PacketDistributor.sendToPlayer(player, new CCNPayloads.Balance(spurs));
            }
        }
        // Drops entries for players no longer online, so the map only tracks current players and
        // anyone who rejoins starts as never sent.
        LAST_SENT_BALANCE.keySet().removeIf(uuid -> server.getPlayerList().getPlayer(uuid) == null);
    }

}
