package com.lanvitor.ccn.market;

import com.lanvitor.ccn.CCN;
import com.lanvitor.ccn.CCNConfig;

import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Runtime view of the fluid market, one seller per fluid trade id. */
public final class FluidMarket {
	/**
	 * Replaced as a whole on reload, never mutated in place, so readers see either the old
	 * snapshot or the new one.
	 */
	private static volatile Map<String, Long> anchors = Map.of();

	private FluidMarket() {}

	/** Snapshot the fluid anchors. */
	public static void reload() {
		anchors = DeliveryPrices.loadFluidAnchors();
	}

	/** {@code true} when the fluid market is on and {@code tradeId} names a fluid seller. */
	public static boolean tracked(String tradeId) {
		return CCNConfig.FLUID_MARKET.get() && DeliveryPrices.isFluidKey(tradeId);
	}

	/** Canonical supply for a fluid seller, scaled inversely to its anchor. */
	public static long baseSupply(String tradeId) {
		Long anchor = anchors.get(tradeId);
		if (anchor != null && anchor > 0) {
			// Integer division, clamped to 64..262144. Anchor 1024 gives 256. Anchor 1 gives
			// 262144. Anchor 8192 gives 32, raised to 64.
			return Math.clamp(262144L / anchor, 64L, 262144L);
		}
		return CCNConfig.FLUID_DEFAULT_BASE_SUPPLY.get();
	}

	/** Live price multiplier for a fluid seller (1.0 without a server or for untracked trades). */
	public static double multiplier(String tradeId) {
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server == null || !tracked(tradeId)) {
			return 1.0;
		}
		long base = baseSupply(tradeId);
		long current = MarketData.get(server).fluidSupply(tradeId, base);
		return PriceEngine.multiplier(base, current, MarketRules.fromConfig());
	}

	/** Adjust supply by a signed amount — credits ({@code +}, sells) and drawdowns ({@code -}, buys). */
	public static void adjust(String tradeId, long buckets) {
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		// A zero amount returns early, so it neither marks market data dirty nor logs.
		if (server == null || buckets == 0 || !tracked(tradeId)) {
			return;
		}
		long updated = MarketData.get(server).adjustFluidSupply(tradeId, buckets, baseSupply(tradeId));
		CCN.LOG.debug("Fluid {} supply {} to {}", tradeId, buckets > 0 ? "credited" : "drawn", updated);
	}

	/** Current supply (canonical when the server is unavailable). */
	public static long supply(String tradeId) {
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		long base = baseSupply(tradeId);
		// Without a server the canonical baseline stands in for live supply.
		return server == null ? base : MarketData.get(server).fluidSupply(tradeId, base);
	}

	/** The anchor snapshot. */
	public static Map<String, Long> anchors() {
		return anchors;
	}
}
