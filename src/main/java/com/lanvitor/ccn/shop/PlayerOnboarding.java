/*
 * Runs two once-per-player grants when a server player logs in, then pushes that player's balance
 * to the client. Each grant first claims through MarketData keyed by the player's UUID, and only
 * then grants. The creative-inventory grant needs a config flag and the other mod to be loaded. It
 * reaches that mod's attachment type by reflection, so nothing here links against it at compile
 * time. Starting capital goes to the Numismatics bank when possible and otherwise through Money.
 */
package com.lanvitor.ccn.shop;

import com.lanvitor.ccn.CCN;
import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.market.MarketData;
import com.lanvitor.ccn.money.Coin;
import com.lanvitor.ccn.money.Money;
import com.lanvitor.ccn.money.NumismaticsBank;

import java.lang.reflect.Field;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Login grants: the Selective Creative Inventory access flag (config driven and soft-dependent,
 * reached by reflection) and optional starting capital, each claimed once per player.
 */
public final class PlayerOnboarding {

    /**
     * Loaded by name at runtime; it must match the other mod's class exactly or the lookup falls
     * into the catch below.
     */
    private static final String SCI_CLASS = "com.mcprivate.selectivecreativeinventory.SelectiveCreativeInventory";

    private PlayerOnboarding() {}

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The event also carries non-server players; the pattern match skips them and binds the
        // typed player for the grants.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        grantCreativeInventory(player);
        grantStartingCapital(player);
        // Sent after both grants so the client's displayed balance already includes any starting
        // capital just deposited.
        ShopService.sendBalance(player);
    }

    private static void grantCreativeInventory(ServerPlayer player) {
        if (!CCNConfig.GRANT_CREATIVE_INVENTORY.get()) return;
        if (!ModList.get().isLoaded("selective_creative_inventory")) return;
        // Continues only when the claim returns true; the claim is made before the attachment
        // lookup below.
        if (!MarketData.get(player.server).claimCreativeInventory(player.getUUID())) return;
        AttachmentType<Boolean> attachment = creativeInventoryAttachment();
        if (attachment == null) return;
        player.setData(attachment, Boolean.TRUE);
        CCN.LOG.info("Granted creative inventory access to {}", player.getGameProfile().getName());
    }

    @SuppressWarnings("unchecked")
    private static AttachmentType<Boolean> creativeInventoryAttachment() {
        try {
            // getField finds only public fields, and field.get(null) reads it as a static field;
            // the value must be a Supplier whose result is the attachment type.
            Field field = Class.forName(SCI_CLASS).getField("CREATIVE_INVENTORY");
            @SuppressWarnings("rawtypes")
            Supplier supplier = (Supplier) field.get(null);
            return (AttachmentType<Boolean>) supplier.get();
        } catch (Throwable throwable) {
            CCN.LOG.warn("Could not reach Selective Creative Inventory's access flag ({}); "
                    + "players will need /sci enable", throwable.toString());
            return null;
        }
    }

    private static void grantStartingCapital(ServerPlayer player) {
        // A configured amount of zero or less switches the grant off entirely, without recording a
        // claim.
        long amount = CCNConfig.STARTING_CAPITAL.get();
        if (amount <= 0) return;
        // Any positive balance marks the player as claimed without paying; a player at exactly
        // zero still qualifies.
        if (Money.balance(player) > 0) {
            // Existing accounts pre-date the grant; remember them so nothing lands later.
            MarketData.get(player.server).claimStartingCapital(player.getUUID());
            return;
        }
        // The claim is recorded before any money moves, so the deposit below runs at most once per
        // UUID.
        if (!MarketData.get(player.server).claimStartingCapital(player.getUUID())) return;
        // Money.deposit is used only when the bank deposit reports false.
        if (!NumismaticsBank.depositToNewAccount(player, amount)) {
            Money.deposit(player, amount);
        }
        player.sendSystemMessage(Component.translatable("ccn.msg.starting_capital",
                Coin.format(amount)).withStyle(ChatFormatting.GOLD));
        // Logs the raw spur amount, while the player's message uses Coin.format.
        CCN.LOG.info("Granted {} spurs of starting capital to {}", amount, player.getGameProfile().getName());
    }
}
