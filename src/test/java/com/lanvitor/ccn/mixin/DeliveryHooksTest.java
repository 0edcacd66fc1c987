/*
 * Calls the handlers that the Delivery Required mixins inject, one by one, through
 * TestGame.callHandler. Each call gets a hand-built CallbackInfoReturnable, and each test checks
 * what the handler did to that callback and to the shared market stock. One game is booted for the
 * whole class with a market sheet that lists water, and the client, the server's MarketData and
 * the overworld are kept in static fields that every test reads and changes. A Market order must
 * run begin, quote, pickup spawn, then settle. A spawn's drain shows in supply only when the
 * settle callback reports the order as accepted.
 */
package com.lanvitor.ccn.mixin;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.TestGame;
import com.lanvitor.ccn.market.DeliveryMarket;
import com.lanvitor.ccn.market.DeliveryPrices;
import com.lanvitor.ccn.market.FluidMarket;
import com.lanvitor.ccn.market.MarketData;
import com.lanvitor.ccn.market.TradeMarket;
import com.lanvitor.ccn.mixin.compat.ContractBoardMixin;
import com.lanvitor.ccn.mixin.compat.ContractPricingMixin;
import com.lanvitor.ccn.mixin.compat.MarketPickupSpawnerMixin;

import io.github.ildimas.createdelivery.contract.ContractOffer;

import java.util.List;
import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** J24: the Delivery Required hooks' own rules, their handlers called as the injected code would call them. */
class DeliveryHooksTest {
    /**
     * IRON and WATER are the trade ids handed to the handlers; the water id carries the "fluid:"
     * prefix and is the same id written as a row into the market sheet at boot.
     */
    static final String IRON = "minecraft:iron_ingot", WATER = "fluid:minecraft:water";
    static final BlockPos DEPOT = new BlockPos(0, 64, 0);
    static Minecraft mc;
    static MarketData data;
    static ServerLevel level;

    @BeforeAll
    static void boot() {
        // The directory hook writes the Delivery Required market sheet before the game starts,
        // giving water a row of 10; "createdeliveryrequired" is passed so that integration is
        // loaded.
        mc = TestGame.start(dir -> TestGame.write(dir.resolve("config/" + DeliveryPrices.MARKET_FILE),
                "\"" + WATER + "\" = 10\n"), false, GameType.SURVIVAL, "createdeliveryrequired");
        // Tests change this MarketData directly with setSupply, so each test first sets every
        // supply it later asserts on.
        data = MarketData.get(TestGame.server(mc));
        level = TestGame.server(mc).overworld();
    }

    /** The board's acceptMarketOrder HEAD hook that checks the minimum; returns its callback info. */
    static CallbackInfoReturnable<Boolean> minimumChecked(int count) {
        // Cancellable and with no return value yet, so a refusal shows as cancelled with a false
        // return value.
        var cir = new CallbackInfoReturnable<Boolean>("acceptMarketOrder", true);
        // Only the count varies; it is the ordered amount the handler compares with
        // DeliveryMarket.minimumOrder().
        TestGame.callHandler(ContractBoardMixin.class, "ccn$enforceMinimumOrder", TestGame.player(mc), DEPOT, 0, count, cir);
        return cir;
    }

    /** One Market order as the board runs it: begin, the quote, the pickup spawn, then settle with its result. */
    static void order(boolean accepted, String quoted, Runnable spawn) {
        // The cancellable head callback lets beginPurchase open the purchase for this player and
        // depot before anything is quoted or spawned.
        var head = new CallbackInfoReturnable<Boolean>("acceptMarketOrder", true);
        TestGame.callHandler(ContractBoardMixin.class, "ccn$beginPurchase", TestGame.player(mc), DEPOT, 0, 1000, head);
        // Seeded with 3 so the assertion below proves the handler replaced the board's own figure
        // with the shared stock.
        var quote = new CallbackInfoReturnable<Integer>("marketSupplyForOffer", true, 3);
        // The offer carries the quoted trade id, which is what the live stock is looked up by.
        TestGame.callHandler(ContractBoardMixin.class, "ccn$liveStock", new ContractOffer(quoted, 1000, 1, 1), quote);
        assertEquals(DeliveryMarket.available(quoted), quote.getReturnValue(), "the board quotes the shared stock");
        // The spawn runs between the quote and the settle, the point at which the board spawns
        // pickups, so its drain belongs to the open purchase.
        spawn.run();
        // The callback's return value is the order's outcome: true lets the recorded drain come
        // off supply, false leaves supply untouched.
        TestGame.callHandler(ContractBoardMixin.class, "ccn$settlePurchase", TestGame.player(mc), DEPOT, 0, 1000,
                new CallbackInfoReturnable<>("acceptMarketOrder", true, accepted));
    }

    static Runnable spawnIron(int units) {
        // Calls the item drain hook with the trade id, the item and the unit count, through a
        // non-cancellable "spawn" callback.
        return () -> TestGame.callHandler(MarketPickupSpawnerMixin.class, "ccn$drainItemStock", level, DEPOT, IRON,
                Items.IRON_INGOT, units, new CallbackInfoReturnable<>("spawn", false));
    }

    @Test
    void marketOrdersBelowTheMinimumAreRefused() {
        int min = DeliveryMarket.minimumOrder();
        // The chat line count is taken first so that only lines added by the refusal are compared.
        int before = mc.gui.lines().size();
        var below = minimumChecked(min - 1);
        // One tick lets the refusal's chat message reach the client gui before it is read.
        TestGame.play(mc, "wait 1");
        assertTrue(below.isCancelled());
        assertFalse(below.getReturnValue());
        assertEquals(List.of("[chat] The Market sells in bulk only: order at least " + min),
                mc.gui.lines().subList(before, mc.gui.lines().size()));
        // An order of exactly the minimum passes, so only counts strictly below it are refused.
        assertFalse(minimumChecked(min).isCancelled());
    }

    @Test
    void acceptedOrdersDrainTheSpawnedLineAndRefusedOnesNothing() {
        // Both items start at 5000, so any drain can be read off as a plain difference.
        data.setSupply(Items.IRON_INGOT, 5000);
        data.setSupply(Items.COBBLESTONE, 5000);
        // The quote names cobblestone but the spawn drains iron: iron falls 5000 to 4000 and
        // cobblestone stays at 5000.
        order(true, "minecraft:cobblestone", spawnIron(1000));
        assertEquals(4000, data.entry(Items.IRON_INGOT).supply(), "the spawned line wins over the quoted one");
        assertEquals(5000, data.entry(Items.COBBLESTONE).supply());

        long water = FluidMarket.supply(WATER);
        // The stack holds 8000 units of water but 8 is passed as the count, and supply falls by 8,
        // so the count is what is drained.
        order(true, WATER, () -> TestGame.callHandler(MarketPickupSpawnerMixin.class, "ccn$drainFluidStock", level,
                DEPOT, WATER, new FluidStack(Fluids.WATER, 8000), 8, new CallbackInfoReturnable<>("spawnFluid", false)));
        assertEquals(water - 8, FluidMarket.supply(WATER));

        // A refused settle after a 1000-unit spawn, then an accepted order with no spawn, both
        // leave iron at 4000.
        order(false, IRON, spawnIron(1000));
        order(true, IRON, () -> {});
        assertEquals(4000, data.entry(Items.IRON_INGOT).supply(), "a refused or empty order drains nothing");
    }

    static OptionalInt quoted(OptionalInt quote) {
        // The handler receives the original quote as the callback's seeded return value and may
        // replace it.
        var cir = new CallbackInfoReturnable<OptionalInt>("unitContractValue", true, quote);
        TestGame.callHandler(ContractPricingMixin.class, "ccn$scaleContractQuote", IRON, cir);
        return cir.getReturnValue();
    }

    @Test
    void quotesScaleWithScarcityWhilePricingIsLinked() {
        // Iron supply is set to 10, which makes iron scarce, so TradeMarket.scale raises the base
        // of 100.
        data.setSupply(Items.IRON_INGOT, 10);
        int scaled = TradeMarket.scale(IRON, 100);
        assertTrue(scaled > 100);
        assertEquals(OptionalInt.of(scaled), quoted(OptionalInt.of(100)));
        // An empty quote stays empty, so the handler only scales quotes that are present.
        assertEquals(OptionalInt.empty(), quoted(OptionalInt.empty()));
        // With the shop disabled the quote passes through as 100; the finally block restores the
        // shared config for the other tests.
        CCNConfig.SHOP_ENABLED.set(false);
        try {
            assertEquals(OptionalInt.of(100), quoted(OptionalInt.of(100)));
        } finally {
            CCNConfig.SHOP_ENABLED.set(true);
        }
    }

    static int contractTotal(ContractOffer offer) {
        // Seeded with 77 as the contract's original total, which the handler either replaces or
        // keeps.
        var cir = new CallbackInfoReturnable<Integer>("contractPrice", true, 77);
        TestGame.callHandler(ContractPricingMixin.class, "ccn$repriceContractTotal", level, offer, cir);
        return cir.getReturnValue();
    }

    @Test
    void contractTotalIsTheMarketPayoutForTheRequestedCount() {
        data.setSupply(Items.IRON_INGOT, 500);
        // At supply 500, a 64-unit iron offer totals DeliveryMarket.payout(IRON, 64) instead of
        // 77.
        assertEquals(DeliveryMarket.payout(IRON, 64), contractTotal(new ContractOffer(IRON, 64, 77, 1)));
        assertEquals(77, contractTotal(new ContractOffer(null, 64, 77, 1)), "no trade id keeps the original total");
    }
}
