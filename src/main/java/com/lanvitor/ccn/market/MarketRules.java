package com.lanvitor.ccn.market;

import com.lanvitor.ccn.CCNConfig;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.StreamCodec;

/**
 * The economy parameters as one immutable value: a snapshot of the CCNConfig values,
 * carried over the network so client and server share the same rules.
 */
public record MarketRules(
		double elasticity,
		double minMultiplier,
		double convenienceFee,
		boolean blockSpawnEggs,
		boolean shopEnabled,
		int bulkBuyCount,
		int operatorPermissionLevel,
		int minBuyableSupply,
		List<ScarcityTier> scarcityTiers
) {
	/** Compile-time defaults. */
	public static final MarketRules DEFAULT = new MarketRules(
			0.6, 0.2, 1.35, true, false, 8, 2, 1, ScarcityTier.DEFAULT);

	public static final StreamCodec<ByteBuf, MarketRules> STREAM_CODEC = StreamCodec.of(
			(buf, rules) -> {
				// The writer and reader must use the same field order and types; the tier count
				// comes before the tier pairs.
				buf.writeDouble(rules.elasticity);
				buf.writeDouble(rules.minMultiplier);
				buf.writeDouble(rules.convenienceFee);
				buf.writeBoolean(rules.blockSpawnEggs);
				buf.writeBoolean(rules.shopEnabled);
				buf.writeInt(rules.bulkBuyCount);
				buf.writeInt(rules.operatorPermissionLevel);
				buf.writeInt(rules.minBuyableSupply);
				buf.writeInt(rules.scarcityTiers.size());
				for (ScarcityTier tier : rules.scarcityTiers) {
					buf.writeDouble(tier.upTo());
					buf.writeDouble(tier.ceiling());
				}
			},
			buf -> {
				double elasticity = buf.readDouble();
				double minMultiplier = buf.readDouble();
				double convenienceFee = buf.readDouble();
				boolean blockSpawnEggs = buf.readBoolean();
				boolean shopEnabled = buf.readBoolean();
				int bulkBuyCount = buf.readInt();
				int operatorPermissionLevel = buf.readInt();
				int minBuyableSupply = buf.readInt();
				// The received tier count is clamped to 0..64, which bounds the list allocated
				// from a network value.
				int tiers = Math.clamp(buf.readInt(), 0, 64);
				List<ScarcityTier> scarcityTiers = new ArrayList<>(tiers);
				for (int i = 0; i < tiers; i++) {
					scarcityTiers.add(new ScarcityTier(buf.readDouble(), buf.readDouble()));
				}
				return new MarketRules(elasticity, minMultiplier, convenienceFee, blockSpawnEggs,
						shopEnabled, bulkBuyCount, operatorPermissionLevel, minBuyableSupply,
						List.copyOf(scarcityTiers));
			});

	/** Snapshot the live config. */
	public static MarketRules fromConfig() {
		return new MarketRules(
				CCNConfig.ELASTICITY.get(),
				CCNConfig.MIN_MULTIPLIER.get(),
				CCNConfig.CONVENIENCE_FEE.get(),
				CCNConfig.BLOCK_SPAWN_EGGS.get(),
				CCNConfig.SHOP_ENABLED.get(),
				CCNConfig.BULK_BUY_COUNT.get(),
				CCNConfig.OPERATOR_PERMISSION_LEVEL.get(),
				CCNConfig.MIN_BUYABLE_SUPPLY.get(),
				ScarcityTier.parse(CCNConfig.SCARCITY_TIERS.get()));
	}

	/**
	 * Scarcity ceiling at a given depletion (clamped to 0..1), piecewise-geometric across the
	 * configured tiers: each step multiplies the ceiling by a constant factor. Returns 1.0 at or
	 * below the first tier and when no tiers are configured.
	 */
	public double scarcityCeiling(double depletion) {
		List<ScarcityTier> tiers = scarcityTiers();
		if (tiers.isEmpty()) {
			return 1.0;
		}
		// Tiers (0.5, 2.0) and (1.0, 8.0): depletion 0.75 gives progress 0.5 and a ceiling of 2 *
		// (8 / 2)^0.5 = 4. Depletion 0.5 or less gives 1.0.
		double d = Math.clamp(depletion, 0.0, 1.0);
		if (d <= tiers.get(0).upTo()) {
			return 1.0; // the base band carries no markup
		}
		double bandStart = tiers.get(0).upTo();
		double previousCeiling = tiers.get(0).ceiling();
		for (int i = 1; i < tiers.size(); i++) {
			ScarcityTier tier = tiers.get(i);
			// The last tier also covers any depletion past its upTo. Progress is then clamped to
			// 1, which yields that tier's ceiling.
			if (d <= tier.upTo() || i == tiers.size() - 1) {
				double span = tier.upTo() - bandStart;
				// A zero or negative span from duplicate or descending upTo values jumps straight
				// to the tier's ceiling.
				double progress = span <= 0.0 ? 1.0 : Math.clamp((d - bandStart) / span, 0.0, 1.0);
				return geometric(previousCeiling, tier.ceiling(), progress);
			}
			bandStart = tier.upTo();
			previousCeiling = tier.ceiling();
		}
		// Reached only with a single tier, where any depletion above its upTo returns its ceiling.
		return previousCeiling;
	}

	/** The first tier's ceiling, or 8.0 when no tiers are configured. */
	public double baseCeiling() {
		return scarcityTiers().isEmpty() ? 8.0 : scarcityTiers().get(0).ceiling();
	}

	private static double geometric(double from, double to, double progress) {
		// A non-positive ceiling skips the ratio, which would divide by zero or raise a negative
		// base to a fractional power.
		if (from <= 0.0 || to <= 0.0) {
			return Math.max(from, to);
		}
		return from * Math.pow(to / from, progress);
	}
}
