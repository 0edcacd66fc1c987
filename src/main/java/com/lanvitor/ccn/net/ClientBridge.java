package com.lanvitor.ccn.net;

import com.lanvitor.ccn.market.MarketEntry;
import com.lanvitor.ccn.market.MarketRules;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Client-server boundary: common code must not reference dist-specific classes. The client registers
 * a sink here; the network handler calls it, and it is left {@code null} on servers.
 */
public final class ClientBridge {
    public interface Handlers {
        void market(boolean reset, List<MarketEntry> entries);
        void rules(MarketRules rules);
        /** The server's authoritative balance, in spurs. */
        void balance(long spurs);
    }

    @Nullable
    private static Handlers handlers;

    /**
     * Replaces any earlier sink; passing null unbinds it.
     */
    public static void bind(Handlers h) { handlers = h; }

    @Nullable
    public static Handlers get() { return handlers; }

    private ClientBridge() {}
}
