package com.lanvitor.ccn.market;

import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.shop.ShopService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persisted market state: per-item supply overrides and the blocklist, per-fluid supply
 * overrides (keys are trade ids), per-player virtual balances, authored-trade guards and
 * one-time grants. Items absent from the supply map sit at their computed baseline
 * (supply = baseSupply).
 */
public class MarketData extends SavedData {
	private static final String FILE_ID = "ccn_market";

	private final Map<ResourceLocation, Long> supply = new HashMap<>();
	// Fluid overrides by trade id.
	private final Map<String, Long> fluidSupply = new HashMap<>();

	private final Map<UUID, Long> virtualBalances = new HashMap<>();
	// Authored trades: key (side|trade id) -> the anchor the author replaced (-1 when it had none).
	// See authoredKey.
	private final Map<String, Long> authoredTrades = new HashMap<>();
	// Operator blocklist: never tradeable.
	private final Set<ResourceLocation> blocklist = new HashSet<>();
	// Players already granted the one-time starting capital.
	private final Set<UUID> capitalGranted = new HashSet<>();
	// Players granted the one-time creative inventory.
	private final Set<UUID> creativeGranted = new HashSet<>();

	public static MarketData get(MinecraftServer server) {
		// One instance per server, held in the overworld's data storage under FILE_ID and created
		// empty on first access.
		return server.overworld().getDataStorage().computeIfAbsent(
				new SavedData.Factory<>(MarketData::new, MarketData::load), FILE_ID);
	}

	public MarketEntry entry(Item item) {
		var def = PriceRegistry.INSTANCE.define(item);
		var id = BuiltInRegistries.ITEM.getKey(item);
		long current = supply.getOrDefault(id, def.baseSupply());
		// The operator blocklist overrides whatever availability the registry reports.
		var availability = blocklist.contains(id)
				? MarketEntry.Availability.BLOCKED
				: PriceRegistry.INSTANCE.availability(item);
		return new MarketEntry(id, def.basePrice(), def.baseSupply(), current, availability);
	}

	/** Blocklist an item id. Returns false when it was already blocked. */
	public boolean block(ResourceLocation id) {
		if (!blocklist.add(id)) {
			return false;
		}
		setDirty();
		return true;
	}

	/** Lift a blocklist entry. Returns false when it wasn't blocked. */
	public boolean unblock(ResourceLocation id) {
		if (!blocklist.remove(id)) {
			return false;
		}
		setDirty();
		return true;
	}

	/** Read-only view of the blocklist. */
	public Set<ResourceLocation> blocklist() {
		return Collections.unmodifiableSet(blocklist);
	}

	/** Adjusts supply by a signed amount and returns the updated entry. */
	public MarketEntry adjustSupply(Item item, long delta) {
		var def = PriceRegistry.INSTANCE.define(item);
		var id = BuiltInRegistries.ITEM.getKey(item);
		long current = supply.getOrDefault(id, def.baseSupply());
		// Supply never drops below 1. A value equal to the baseline removes the override, so the
		// map holds only items that differ from baseline.
		long updated = Math.max(1, current + delta);
		if (updated == def.baseSupply()) {
			supply.remove(id);
		} else {
			supply.put(id, updated);
		}
		setDirty();
		return entry(item);
	}

	public void setSupply(Item item, long value) {
		var def = PriceRegistry.INSTANCE.define(item);
		var id = BuiltInRegistries.ITEM.getKey(item);
		long clamped = Math.max(1, value);
		if (clamped == def.baseSupply()) {
			supply.remove(id);
		} else {
			supply.put(id, clamped);
		}
		setDirty();
	}

	/**
	 * Clears item and fluid supply only; the blocklist, balances, authored guards and grants are
	 * kept.
	 */
	public void resetAll() {
		supply.clear();
		fluidSupply.clear();
		setDirty();
	}

	// Authored-trade keys are the side prefix ("market|" or "contract|") followed by the trade id.
	// Stored values are anchors; -1 for "no anchor".
	private static String authoredKey(String tradeId, boolean market) {
		return (market ? "market|" : "contract|") + tradeId;
	}

	/**
	 * Authored trades and their saved predecessor anchors on one side ({@code market}: true for
	 * market, false for contract), keyed by trade id.
	 */
	public Map<String, Long> authoredTrades(boolean market) {
		String prefix = market ? "market|" : "contract|";
		Map<String, Long> out = new HashMap<>();
		authoredTrades.forEach((key, previous) -> {
			if (key.startsWith(prefix)) {
				// Strips the side prefix, so the returned keys are bare trade ids.
				out.put(key.substring(prefix.length()), previous);
			}
		});
		return out;
	}

	/** True when the authored guard holds an entry for this trade on that side. */
	public boolean isAuthored(String tradeId, boolean market) {
		return authoredTrades.containsKey(authoredKey(tradeId, market));
	}

	/** The saved predecessor anchor for a guarded trade; -1 when it had none. */
	public long authoredAnchor(String tradeId, boolean market) {
		// Returns -1 both for a guard with no anchor and for an unguarded trade; use isAuthored to
		// tell them apart.
		return authoredTrades.getOrDefault(authoredKey(tradeId, market), -1L);
	}

	/** Guard a trade, remembering its predecessor anchor (-1 when it had none); first write wins. */
	public void setAuthoredTrade(String tradeId, boolean market, long previousAnchor) {
		// putIfAbsent keeps the first predecessor anchor, so re-guarding a trade cannot overwrite
		// it.
		if (authoredTrades.putIfAbsent(authoredKey(tradeId, market), previousAnchor) == null) {
			setDirty();
		}
	}

	/** Drop one trade's authored guard. */
	public void clearAuthoredTrade(String tradeId, boolean market) {
		if (authoredTrades.remove(authoredKey(tradeId, market)) != null) {
			setDirty();
		}
	}

	/** @return true when this was the player's first grant — exactly-once semantics. */
	public boolean claimStartingCapital(UUID player) {
		// Set.add returns false for a player already present, which makes the grant happen once.
		boolean first = capitalGranted.add(player);
		if (first) {
			setDirty();
		}
		return first;
	}

	/** @return true when this was the player's first creative inventory grant. */
	public boolean claimCreativeInventory(UUID player) {
		boolean first = creativeGranted.add(player);
		if (first) {
			setDirty();
		}
		return first;
	}

	/**
	 * Slow, gradual restock of raw materials back toward their baseline. Restore-only: never
	 * exceeds baseSupply. Returns the entries that changed.
	 */
	public List<MarketEntry> trickleRawMaterials() {
		double pct = CCNConfig.RAW_RESTOCK_PERCENT_PER_MINUTE.get();
		List<MarketEntry> changed = new ArrayList<>();
		if (pct <= 0 || supply.isEmpty()) {
			return changed;
		}
		// Iterates over a copy because entries are removed from supply inside the loop.
		for (var id : new ArrayList<>(supply.keySet())) {
			var item = BuiltInRegistries.ITEM.get(id);
			if (!PriceRegistry.INSTANCE.isRawMaterial(item)) {
				continue;
			}
			long base = PriceRegistry.INSTANCE.define(item).baseSupply();
			long current = supply.get(id);
			// Overrides at or above baseline are left alone; this only restores, never trims.
			if (current >= base) {
				continue;
			}
			// Base 1000, current 400, 5% gives ceil(600 * 5 / 100) = 30, so 430. Rounding up
			// guarantees a step of at least 1 whenever pct > 0, so supply reaches baseline.
			long step = (long) Math.ceil((base - current) * pct / 100.0);
			long updated = Math.min(base, current + step);
			if (updated == base) {
				supply.remove(id);
			} else {
				supply.put(id, updated);
			}
			changed.add(entry(item));
		}
		if (!changed.isEmpty()) {
			setDirty();
		}
		return changed;
	}

	private static final int RESTOCK_INTERVAL_TICKS = 1200;
	private int restockTimer;

	/** Periodic restock driver (call each server tick). Pushes any changed entries to shoppers. */
	public static void tickRestock(MinecraftServer server) {
		MarketData data = get(server);
		// The timer is not saved, so it restarts from zero after a load. 1200 ticks is one minute
		// at the normal 20 ticks per second.
		if (++data.restockTimer < RESTOCK_INTERVAL_TICKS) {
			return;
		}
		data.restockTimer = 0;
		List<MarketEntry> changed = data.trickleRawMaterials();
		if (!changed.isEmpty()) {
			ShopService.broadcastDelta(server, changed);
		}
	}

	/** Total market value: the sum of supply × unit price over everything tradeable. */
	public long totalValue(MarketRules rules) {
		long total = 0;
		for (Item item : BuiltInRegistries.ITEM) {
			MarketEntry entry = entry(item);
			if (item == Items.AIR || !entry.tradeable()) {
				continue;
			}
			// Blocked items and items with a non-positive base price are skipped through
			// tradeable().
			total += entry.supply() * PriceEngine.unitPrice(entry, rules);
		}
		return total;
	}

	/**
	 * Mean stock level as a percentage of baseline across items with a supply override
	 * (100 = baseline).
	 */
	public double stockLevelPercent() {
		if (supply.isEmpty()) {
			return 100.0;
		}
		double ratioSum = 0;
		int counted = 0;
		for (var e : supply.entrySet()) {
			long base = PriceRegistry.INSTANCE.define(BuiltInRegistries.ITEM.get(e.getKey())).baseSupply();
			if (base > 0) {
				// Only overridden items are averaged; items at baseline are not counted. Supply 50
				// on base 200 contributes 0.25, or 25%. The base > 0 check avoids dividing by
				// zero.
				ratioSum += (double) e.getValue() / base;
				counted++;
			}
		}
		return counted == 0 ? 100.0 : (ratioSum / counted) * 100.0;
	}

	/** Number of items with a stored supply override. */
	public int tradedCount() {
		return supply.size();
	}

	/** Current supply for a fluid trade, defaulting to the caller-supplied canonical baseline. */
	public long fluidSupply(String tradeId, long baseSupply) {
		return fluidSupply.getOrDefault(tradeId, baseSupply);
	}

	/**
	 * Adjust a fluid seller's supply by a signed delta. Back at baseline the override drops.
	 *
	 * @return the updated supply
	 */
	public long adjustFluidSupply(String tradeId, long delta, long baseSupply) {
		long updated = Math.max(1, fluidSupply(tradeId, baseSupply) + delta);
		if (updated == baseSupply) {
			fluidSupply.remove(tradeId);
		} else {
			fluidSupply.put(tradeId, updated);
		}
		setDirty();
		return updated;
	}

	/** Set a fluid seller's supply outright. */
	public void setFluidSupply(String tradeId, long value) {
		// Always stores an override, even at baseline, because no baseline is available here to
		// compare against.
		fluidSupply.put(tradeId, Math.max(1, value));
		setDirty();
	}

	/** Read-only view of the fluid override map. */
	public Map<String, Long> fluidSupplies() {
		return Collections.unmodifiableMap(fluidSupply);
	}

	/** Snapshot of every registered item. */
	public List<MarketEntry> snapshot() {
		List<MarketEntry> out = new ArrayList<>(BuiltInRegistries.ITEM.size());
		for (Item item : BuiltInRegistries.ITEM) {
			out.add(entry(item));
		}
		return out;
	}

	/** Virtual balance for a player, granted the starting balance on first access. */
	public long virtualBalance(UUID player) {
		// Inserts the starting balance without calling setDirty; it is written out with the next
		// save.
		return virtualBalances.computeIfAbsent(player, p -> (long) CCNConfig.STARTING_VIRTUAL_BALANCE.get());
	}

	public void setVirtualBalance(UUID player, long value) {
		// Balances are floored at 0.
		virtualBalances.put(player, Math.max(0, value));
		setDirty();
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		ListTag list = new ListTag();
		supply.forEach((id, value) -> {
			CompoundTag e = new CompoundTag();
			e.putString("id", id.toString());
			e.putLong("supply", value);
			list.add(e);
		});
		tag.put("supply", list);
		ListTag fluids = new ListTag();
		fluidSupply.forEach((tradeId, value) -> {
			CompoundTag e = new CompoundTag();
			e.putString("id", tradeId);
			e.putLong("supply", value);
			fluids.add(e);
		});
		tag.put("fluid_supply", fluids);
		ListTag balances = new ListTag();
		virtualBalances.forEach((uuid, value) -> {
			CompoundTag e = new CompoundTag();
			e.putUUID("player", uuid);
			e.putLong("balance", value);
			balances.add(e);
		});
		tag.put("virtual_balances", balances);
		ListTag authored = new ListTag();
		authoredTrades.forEach((id, previous) -> {
			CompoundTag e = new CompoundTag();
			e.putString("id", id);
			e.putLong("previous", previous);
			authored.add(e);
		});
		tag.put("authored_trades", authored);
		ListTag blocked = new ListTag();
		blocklist.forEach(id -> blocked.add(StringTag.valueOf(id.toString())));
		tag.put("blocklist", blocked);
		tag.put("capital_granted", uuidList(capitalGranted));
		tag.put("creative_granted", uuidList(creativeGranted));
		return tag;
	}

	private static ListTag uuidList(Set<UUID> ids) {
		ListTag list = new ListTag();
		ids.forEach(id -> {
			CompoundTag e = new CompoundTag();
			e.putUUID("id", id);
			list.add(e);
		});
		return list;
	}

	private static void readUuidList(CompoundTag tag, String key, Set<UUID> into) {
		ListTag list = tag.getList(key, Tag.TAG_COMPOUND);
		for (int i = 0; i < list.size(); i++) {
			into.add(list.getCompound(i).getUUID("id"));
		}
	}

	public static MarketData load(CompoundTag tag, HolderLookup.Provider registries) {
		MarketData data = new MarketData();
		ListTag list = tag.getList("supply", Tag.TAG_COMPOUND);
		for (int i = 0; i < list.size(); i++) {
			CompoundTag e = list.getCompound(i);
			// tryParse yields null for malformed ids, and those entries are dropped.
			var id = ResourceLocation.tryParse(e.getString("id"));
			if (id != null) {
				data.supply.put(id, e.getLong("supply"));
			}
		}
		ListTag fluids = tag.getList("fluid_supply", Tag.TAG_COMPOUND);
		for (int i = 0; i < fluids.size(); i++) {
			CompoundTag e = fluids.getCompound(i);
			data.fluidSupply.put(e.getString("id"), e.getLong("supply"));
		}
		ListTag balances = tag.getList("virtual_balances", Tag.TAG_COMPOUND);
		for (int i = 0; i < balances.size(); i++) {
			CompoundTag e = balances.getCompound(i);
			data.virtualBalances.put(e.getUUID("player"), e.getLong("balance"));
		}
		ListTag authored = tag.getList("authored_trades", Tag.TAG_COMPOUND);
		for (int i = 0; i < authored.size(); i++) {
			CompoundTag e = authored.getCompound(i);
			String id = e.getString("id");
			long previous = e.getLong("previous");
			// A key already carrying a side prefix is stored unchanged.
			if (id.indexOf('|') >= 0) {
				data.authoredTrades.put(id, previous);
			} else {
				// Keys without a side prefix apply to both sides.
				data.authoredTrades.put(authoredKey(id, true), previous);
				data.authoredTrades.put(authoredKey(id, false), previous);
			}
		}
		ListTag blocked = tag.getList("blocklist", Tag.TAG_STRING);
		for (int i = 0; i < blocked.size(); i++) {
			var id = ResourceLocation.tryParse(blocked.getString(i));
			if (id != null) {
				data.blocklist.add(id);
			}
		}
		readUuidList(tag, "capital_granted", data.capitalGranted);
		readUuidList(tag, "creative_granted", data.creativeGranted);
		return data;
	}
}
