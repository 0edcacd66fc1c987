/*
 * Caches three market figures in static fields: total value, stock level percent and traded line
 * count. They are refreshed from MarketData every REFRESH_INTERVAL_TICKS calls to tick, and on
 * demand by logStartupValue and report. When the tab option is on, each refresh sends every online
 * player a tab-list packet whose footer is built from the cached figures. The getters return
 * whatever the last recompute stored. So they lag between refreshes, and before the first one they
 * read 0 value, 0 lines and 100.0 percent.
 */
package com.lanvitor.ccn.shop;

import com.lanvitor.ccn.CCN;
import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.market.MarketData;
import com.lanvitor.ccn.market.MarketRules;
import com.lanvitor.ccn.money.Coin;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Periodic market analytics: recomputes total market value and stock level, pushes them into the
 * tab-list footer, and can log the headline figure at startup.
 */
public final class MarketReport {

    /**
     * Counted in calls to tick; at the usual 20 server ticks per second this is a refresh every
     * five seconds.
     */
    private static final int REFRESH_INTERVAL_TICKS = 100;

    private static int timer;
    private static long totalValue;
    private static double stockLevel = 100.0D;
    private static int tradedLines;

    private MarketReport() {}

    public static long totalValue() {
        return totalValue;
    }

    public static double stockLevel() {
        return stockLevel;
    }

    public static int tradedLines() {
        return tradedLines;
    }

    public static void tick(MinecraftServer server) {
        // Pre-increment, so the 100th call is the first to reach the limit, reset the counter and
        // refresh; the other 99 return at once.
        if (++timer < REFRESH_INTERVAL_TICKS) return;
        timer = 0;
        recompute(server);
        if (CCNConfig.SHOW_MARKET_VALUE_IN_TAB.get()) {
            // The header is an empty component, so each refresh also clears any tab-list header
            // these players had.
            ClientboundTabListPacket packet = new ClientboundTabListPacket(Component.empty(), footer());
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                player.connection.send(packet);
            }
        }
    }

    /**
     * Rules are rebuilt from config on every call, so config edits show up at the next refresh;
     * all three fields are overwritten from the same MarketData instance.
     */
    public static void recompute(MinecraftServer server) {
        MarketData data = MarketData.get(server);
        totalValue = data.totalValue(MarketRules.fromConfig());
        stockLevel = data.stockLevelPercent();
        tradedLines = data.tradedCount();
    }

    /** Recomputes and logs the headline figure. */
    public static void logStartupValue(MinecraftServer server) {
        recompute(server);
        CCN.LOG.info("Total market value: {} spurs across {} traded lines, shelves at {}%",
                Coin.compact(totalValue), tradedLines, String.format("%.1f", stockLevel));
    }

    /**
     * Rounds the percent to a whole number (87.46 shows as "87"), while the log line and the chat
     * report use one decimal ("87.5").
     */
    private static Component footer() {
        return Component.translatable("ccn.tab.market_value",
                Coin.compact(totalValue), String.format("%.0f", stockLevel))
                .withStyle(ChatFormatting.GRAY);
    }

    /** Sends the market analytics report to the player. */
    public static void report(ServerPlayer player) {
        recompute(player.server);
        player.sendSystemMessage(Component.translatable("ccn.msg.market_total", Coin.compact(totalValue))
                .withStyle(ChatFormatting.GOLD));
        player.sendSystemMessage(Component.translatable("ccn.msg.market_stock",
                String.format("%.1f", stockLevel), tradedLines).withStyle(ChatFormatting.GRAY));
    }
}
