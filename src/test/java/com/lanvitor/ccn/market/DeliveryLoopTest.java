/*
 * Drives the delivery-contract loop against a booted survival game and checks its effect on the
 * shared market. Every test works on one MarketData instance fetched at boot, so a supply set in
 * one test stays until another test overwrites it. Contract payment restocks item and fluid supply
 * and posts a chat line to the owner. Arrival rewards come from the market payout when stock is
 * shared, and from the contract's quote otherwise. Contractor offers are filtered, ranked and
 * repriced from market state, and TradeMarket scales prices and moves supply only for ids it can
 * trade.
 */
package com.lanvitor.ccn.market;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.TestGame;
import com.lanvitor.ccn.shop.ContractSupply;

import io.github.ildimas.createdelivery.contract.ContractOffer;
import io.github.ildimas.createdelivery.delivery.DeliveryZonesSavedData.DeliveryContract;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J24: the Delivery Required loop through the code its mixin handlers delegate to, with its real records. */
class DeliveryLoopTest {
    /**
     * Registry-style ids used throughout; the fluid id carries a "fluid:" prefix so it is read
     * from the fluid market rather than the item market.
     */
    static final String IRON = "minecraft:iron_ingot", COBBLE = "minecraft:cobblestone", EGG = "minecraft:pig_spawn_egg",
            WATER = "fluid:minecraft:water";
    static Minecraft mc;
    static MarketData data;
    static UUID owner;

    @BeforeAll
    static void boot() {
        // The market price file is written before the game starts, so water already has a price of
        // 10 when the market loads and can be traded and paid out.
        mc = TestGame.start(dir -> TestGame.write(dir.resolve("config/" + DeliveryPrices.MARKET_FILE),
                "\"" + WATER + "\" = 10\n"), false, GameType.SURVIVAL, "createdeliveryrequired");
        // Fetched once and shared by every test, so each test sets the supplies it depends on
        // instead of relying on earlier state.
        data = MarketData.get(TestGame.server(mc));
        owner = mc.player.getUUID();
    }

    static long supply(Item item) { return data.entry(item).supply(); }

    static ContractOffer offer(String id, int count) { return new ContractOffer(id, count, 1, 1); }

    /**
     * Returns only the GUI lines added by the action: the count taken before the action marks
     * where to start, and the one-tick wait lets the chat message arrive first.
     */
    static List<String> shownAfter(Runnable action) {
        int before = mc.gui.lines().size();
        action.run();
        TestGame.play(mc, "wait 1");
        return mc.gui.lines().subList(before, mc.gui.lines().size());
    }

    @Test
    void paidContractRestocksTheMarketAndTellsItsOwner() {
        // Starting supply is fixed at 100 so the expected total is known: 100 + 64 = 164.
        data.setSupply(Items.IRON_INGOT, 100);
        List<String> shown = shownAfter(() -> ContractSupply.onContractPaid(TestGame.server(mc).overworld(),
                new DeliveryContract(owner, IRON, 64, 64, 10)));
        assertEquals(164, supply(Items.IRON_INGOT));
        assertTrue(shown.contains("[chat] Your delivery restocked the market: +64, supply now 164"), shown.toString());

        // The water supply is read before the payment rather than set, so the check only depends
        // on the 8 units added.
        long water = FluidMarket.supply(WATER);
        shown = shownAfter(() -> ContractSupply.onContractPaid(TestGame.server(mc).overworld(),
                new DeliveryContract(owner, WATER, 0, 8, 10)));
        assertEquals(water + 8, FluidMarket.supply(WATER));
        assertTrue(shown.contains("[chat] Your delivery restocked the market: +8, supply now " + (water + 8)), shown.toString());

        // With restock turned off, paying an iron contract must leave supply at 164; the flag is
        // turned back on before the next call.
        CCNConfig.CONTRACT_RESTOCK.set(false);
        ContractSupply.onContractPaid(TestGame.server(mc).overworld(), new DeliveryContract(owner, IRON, 64, 64, 10));
        CCNConfig.CONTRACT_RESTOCK.set(true);
        // An id that no pool knows is also ignored, so iron stays at the 164 from the first
        // payment.
        ContractSupply.onContractPaid(TestGame.server(mc).overworld(), new DeliveryContract(owner, "x:nothing", 64, 64, 10));
        assertEquals(164, supply(Items.IRON_INGOT));
    }

    @Test
    void rewardOnArrivalPaysTheMarketPayoutElseTheQuote() {
        // Supply of 500 gives iron enough stock for payout to return a market price instead of
        // falling back.
        data.setSupply(Items.IRON_INGOT, 500);
        // When the first count is non-zero it sets the paid amount (10); when it is 0, as on the
        // next line, the second count (20) is used.
        assertEquals(DeliveryMarket.payout(IRON, 10), ContractSupply.rewardOnArrival(new DeliveryContract(owner, IRON, 10, 20, 77)));
        assertEquals(DeliveryMarket.payout(IRON, 20), ContractSupply.rewardOnArrival(new DeliveryContract(owner, IRON, 0, 20, 77)));
        // The spawn egg has no market payout, so the reward is the contract's own quote of 77.
        assertEquals(77, ContractSupply.rewardOnArrival(new DeliveryContract(owner, EGG, 10, 20, 77)));
        CCNConfig.SHARED_DELIVERY_STOCK.set(false);
        int unshared = ContractSupply.rewardOnArrival(new DeliveryContract(owner, IRON, 10, 20, 77));
        // The flag is restored before the assertion so a failure cannot leave shared stock turned
        // off for later tests.
        CCNConfig.SHARED_DELIVERY_STOCK.set(true);
        assertEquals(77, unshared);
    }

    @Test
    void offersAreScopedToStockRankedByShortageAndRepriced() {
        long threshold = DeliveryMarket.pool(IRON).threshold();
        // Supply is 10 above the larger of the pool threshold and the minimum order, so iron
        // passes the marketable check whichever of the two is higher.
        data.setSupply(Items.IRON_INGOT, Math.max(threshold, DeliveryMarket.minimumOrder()) + 10);
        // At 5 cobblestone is too short to be marketable but counts as wanted, the opposite of
        // iron.
        data.setSupply(Items.COBBLESTONE, 5);
        assertTrue(DeliveryMarket.marketable(IRON));
        assertFalse(DeliveryMarket.marketable(COBBLE));
        assertTrue(DeliveryMarket.wanted(COBBLE));
        assertFalse(DeliveryMarket.wanted(IRON));

        ContractOffer iron = offer(IRON, 3), cobble = offer(COBBLE, 3);
        // Only the marketable offer survives restocking, and its requested count is replaced by
        // the quantity the market has available.
        assertEquals(List.of(iron.withRequestedCount(DeliveryMarket.available(IRON))),
                DeliveryOffers.restockMarket(List.of(iron, cobble)));
        // Offers for an unknown id and for the spawn egg are dropped; the scarcer cobblestone
        // comes before iron.
        assertEquals(List.of(cobble, iron), DeliveryOffers.rankByShortage(List.of(iron, offer("x:nothing", 1), offer(EGG, 1), cobble)));

        int total = (int) DeliveryMarket.payout(IRON, 64);
        // The repriced offer carries the full payout for 64 and a per-item figure of total / 64,
        // floored at 1.
        assertEquals(new ContractOffer(IRON, 64, total, Math.max(1, total / 64)), DeliveryOffers.reprice(offer(IRON, 64)));
        // A requested count of 0 is priced as a single item.
        assertEquals(DeliveryMarket.payout(IRON, 1), ((ContractOffer) DeliveryOffers.reprice(offer(IRON, 0))).rewardSpurs());
        ContractOffer egg = offer(EGG, 64);
        // An offer with no market price comes back as the same instance, not a copy.
        assertSame(egg, DeliveryOffers.reprice(egg));
        assertEquals(0, DeliveryMarket.payout(EGG, 5));
        assertEquals(0, DeliveryMarket.payout(IRON, 0));
        assertTrue(DeliveryMarket.payout(WATER, 8) > 0);
        // Lava has no price in the market file written at boot, so its pool is not tradeable.
        assertFalse(DeliveryMarket.pool("fluid:minecraft:lava").tradeable());
    }

    @Test
    void tradeMarketScalesOverTheCurveAndMovesOnlyTradeableStock() {
        // At base supply the multiplier is 1, so scaling 100 returns 100.
        data.setSupply(Items.IRON_INGOT, data.entry(Items.IRON_INGOT).baseSupply());
        assertEquals(100, TradeMarket.scale(IRON, 100));
        data.setSupply(Items.IRON_INGOT, 10);
        MarketEntry e = data.entry(Items.IRON_INGOT);
        // At supply 10 the price is 100 times the engine's multiplier at the configured rules,
        // rounded.
        assertEquals(Math.round(100 * PriceEngine.multiplier(e.baseSupply(), 10, MarketRules.fromConfig())), TradeMarket.scale(IRON, 100));
        assertEquals(0, TradeMarket.scale(IRON, 0));
        // An unknown id is returned unscaled.
        assertEquals(100, TradeMarket.scale("x:nothing", 100));

        long eggs = supply(Items.PIG_SPAWN_EGG), water = FluidMarket.supply(WATER);
        // Three adjustments: the egg supply must not move, water falls by 5 and iron rises from 10
        // to 15.
        TradeMarket.adjust(EGG, -5);
        TradeMarket.adjust(WATER, -5);
        TradeMarket.adjust(IRON, 5);
        assertEquals(eggs, supply(Items.PIG_SPAWN_EGG));
        assertEquals(water - 5, FluidMarket.supply(WATER));
        assertEquals(15, supply(Items.IRON_INGOT));
    }
}
