package com.lanvitor.ccn.market;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/**
 * Client-facing snapshot of one item's market state, the unit of the sync payloads.
 */
public record MarketEntry(
		ResourceLocation item,
		long basePrice,
		long baseSupply,
		long supply,
		Availability availability
) {
	public enum Availability {
		NORMAL,
		FREE,
		BLOCKED,
		OPERATOR;

		/**
		 * Cached because values() returns a fresh array on every call.
		 */
		private static final Availability[] BY_ID = values();

		public static Availability byId(int id) {
			// Ids outside the range decode as NORMAL rather than throwing.
			return id >= 0 && id < BY_ID.length ? BY_ID[id] : NORMAL;
		}
	}

	/**
	 * The wire id is the ordinal, so reordering or inserting constants changes what peers decode.
	 */
	private static final StreamCodec<ByteBuf, Availability> AVAILABILITY_CODEC =
			ByteBufCodecs.idMapper(Availability::byId, Enum::ordinal);

	public static final StreamCodec<ByteBuf, MarketEntry> STREAM_CODEC = StreamCodec.composite(
			ResourceLocation.STREAM_CODEC, MarketEntry::item,
			ByteBufCodecs.VAR_LONG, MarketEntry::basePrice,
			ByteBufCodecs.VAR_LONG, MarketEntry::baseSupply,
			ByteBufCodecs.VAR_LONG, MarketEntry::supply,
			AVAILABILITY_CODEC, MarketEntry::availability,
			MarketEntry::new);

	public MarketEntry withSupply(long newSupply) {
		return new MarketEntry(item, basePrice, baseSupply, newSupply, availability);
	}

	public boolean free() {
		// A non-positive base price counts as free even when availability is NORMAL.
		return availability == Availability.FREE || basePrice <= 0;
	}

	public boolean blocked() {
		return availability == Availability.BLOCKED;
	}

	public boolean operatorOnly() {
		return availability == Availability.OPERATOR;
	}

	/** True when the item is not blocked and has a positive base price. */
	public boolean tradeable() {
		return availability != Availability.BLOCKED && basePrice > 0;
	}

	/** Units still buyable after preserving {@code minimum} stock. */
	public long buyable(long minimum) {
		// A negative minimum is treated as 0, and the result is never negative. Supply 10 with
		// minimum 3 gives 7.
		return Math.max(0, supply - Math.max(0, minimum));
	}

	/** True only for real, priced trades whose buyable stock is exhausted. */
	public boolean outOfStock(long minimum) {
		return tradeable() && basePrice > 0 && buyable(minimum) <= 0;
	}
}
