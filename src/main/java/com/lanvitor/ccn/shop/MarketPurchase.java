package com.lanvitor.ccn.shop;

import com.lanvitor.ccn.CCN;
import com.lanvitor.ccn.market.DeliveryMarket;
import com.lanvitor.ccn.market.TradeMarket;

/**
 * Tracks a Delivery Required Market order while it is placed and, once it
 * is paid, draws the sold units from the shared pool.
 */
public final class MarketPurchase {

    private MarketPurchase() {}

    /**
     * Only one order is tracked at a time. begin() resets every field, so a second begin discards
     * the order in progress.
     */
    private static boolean placing;
    private static String quotedLine;
    private static String spawnedLine;
    private static long units;

    /** Starts tracking one Market order. */
    public static void begin() {
        placing = true;
        quotedLine = null;
        spawnedLine = null;
        units = 0;
    }

    /** Records the line being quoted while an order is placed. */
    public static void quoting(String tradeId) {
        // Quotes outside a begin/settle window are ignored.
        if (placing && tradeId != null) {
            quotedLine = tradeId;
        }
    }

    /** Records the line and unit count actually spawned; takes precedence over the quoted line. */
    public static void spawning(String tradeId, long count) {
        // Unlike quoting, this does not require placing; it records whenever sharing is on and the
        // count is positive.
        if (count > 0 && DeliveryMarket.sharing()) {
            spawnedLine = tradeId;
            units = count;
        }
    }

    /**
     * Ends tracking and, when goods actually moved, draws them down.
     *
     * @param bought whether the order was paid; an unpaid order sells nothing
     */
    public static void settle(boolean bought) {
        // The spawned line wins over the quoted one. units is set only by spawning, so a quoted
        // line alone settles with a count of 0 and draws nothing.
        String line = spawnedLine != null ? spawnedLine : quotedLine;
        long count = units;
        // Tracking is cleared before the early return, so every settle ends the order whether or
        // not it was paid.
        placing = false;
        quotedLine = null;
        spawnedLine = null;
        units = 0;
        if (!bought || count <= 0 || line == null || !DeliveryMarket.sharing()) {
            return;
        }
        // A negative adjustment removes the sold units from the shared pool.
        TradeMarket.adjust(line, -count);
        CCN.LOG.debug("Market terminal sold {} x{}; drawn from the shared pool", line, count);
    }
}
