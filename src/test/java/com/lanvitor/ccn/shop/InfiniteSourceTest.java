/*
 * Tests placing blocks as a survival player from an infinite source, which is a cobblestone stack
 * carrying the INFINITE_SOURCE component. Each such placement costs the live shop unit price times
 * INFINITE_PRICE_MULTIPLIER and takes one unit of market supply, and both changes reach the client
 * mirror. The source stack is never used up, and a placement the player cannot pay for is
 * cancelled. An ordinary block is placed free even when a source is held in the offhand.
 * holdSource puts a fresh source into slot 0, where the placements here take their block from.
 */
package com.lanvitor.ccn.shop;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.TestGame;
import com.lanvitor.ccn.client.ClientMarket;
import com.lanvitor.ccn.market.MarketData;
import com.lanvitor.ccn.market.MarketRules;
import com.lanvitor.ccn.market.PriceEngine;
import com.lanvitor.ccn.money.Money;
import com.lanvitor.ccn.registry.CCNComponents;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J14: placing from a held infinite source as a survival player. */
class InfiniteSourceTest {
    static Minecraft mc;
    static ServerPlayer player;
    static MarketData data;

    @BeforeAll
    static void boot() {
        mc = TestGame.start(false, GameType.SURVIVAL);
        player = TestGame.player(mc);
        data = MarketData.get(TestGame.server(mc));
    }

    static ItemStack holdSource() {
        ItemStack source = new ItemStack(Items.COBBLESTONE);
        // The INFINITE_SOURCE component set to TRUE is what turns this plain cobblestone stack
        // into a source.
        source.set(CCNComponents.INFINITE_SOURCE.get(), Boolean.TRUE);
        player.getInventory().setItem(0, source);
        return source;
    }

    @Test
    void eachPlacementIsChargedAtTheLivePriceAndDrawsOneUnit() {
        // The multiplier is raised to 2.5 and put back to 1.0 in the finally block, since the
        // config is shared.
        CCNConfig.INFINITE_PRICE_MULTIPLIER.set(2.5);
        try {
            // Two rounds run, and the second is priced at the supply the first one left, so each
            // charge follows the live price.
            for (int i = 0; i < 2; i++) {
                holdSource();
                long supply = data.entry(Items.COBBLESTONE).supply();
                // The charge is the unit price times 2.5, rounded; for example a unit price of 7
                // gives 17.5, which rounds to 18.
                long cost = Math.round(PriceEngine.shopUnitPrice(data.entry(Items.COBBLESTONE), MarketRules.fromConfig()) * 2.5);
                long balance = Money.balance(player);
                List<String> shown = TestGame.play(mc, "place");
                assertTrue(shown.contains("[place] placed minecraft:cobblestone"), shown.toString());
                assertEquals(balance - cost, Money.balance(player));
                assertEquals(supply - 1, data.entry(Items.COBBLESTONE).supply());
                // Both the supply and the balance are also checked on the client's ClientMarket
                // copy.
                assertEquals(supply - 1, ClientMarket.INSTANCE.entry(Items.COBBLESTONE).supply());
                assertEquals(balance - cost, ClientMarket.INSTANCE.balance());
            }
        } finally {
            CCNConfig.INFINITE_PRICE_MULTIPLIER.set(1.0);
        }
    }

    @Test
    void theSourceNeverRunsOut() {
        holdSource();
        TestGame.play(mc, "place", "place");
        ItemStack held = player.getInventory().getItem(0);
        // After two placements the slot still holds cobblestone carrying the component.
        assertTrue(held.is(Items.COBBLESTONE) && held.has(CCNComponents.INFINITE_SOURCE.get()), held.toString());
    }

    @Test
    void placementIsCancelledWhenThePlayerCannotPay() {
        holdSource();
        // The virtual balance is set to zero for the placement and put back before the assertions,
        // so a failed assertion cannot leave the player broke.
        long saved = data.virtualBalance(player.getUUID());
        long supply = data.entry(Items.COBBLESTONE).supply();
        data.setVirtualBalance(player.getUUID(), 0);
        List<String> shown = TestGame.play(mc, "place");
        data.setVirtualBalance(player.getUUID(), saved);
        assertTrue(shown.contains("[place] cancelled"), shown.toString());
        assertTrue(shown.stream().anyMatch(l -> l.startsWith("[action bar] Not enough money")), shown.toString());
        assertEquals(supply, data.entry(Items.COBBLESTONE).supply());
        // Nothing was taken: supply is unchanged and the source is still one item.
        assertEquals(1, player.getInventory().getItem(0).getCount());
    }

    @Test
    void anOrdinaryBlockIsNotChargedEvenWithASourceInTheOffhand() {
        ItemStack offhand = holdSource();
        // Slot 40 is the offhand slot of the player inventory.
        player.getInventory().setItem(40, offhand);
        player.getInventory().setItem(0, new ItemStack(Items.COBBLESTONE, 5));
        long balance = Money.balance(player);
        long supply = data.entry(Items.COBBLESTONE).supply();
        // The placement produces only the placed line, with no charge or refusal message.
        assertEquals(List.of("[place] placed minecraft:cobblestone"), TestGame.play(mc, "place"));
        player.getInventory().setItem(40, ItemStack.EMPTY);
        assertEquals(balance, Money.balance(player));
        assertEquals(supply, data.entry(Items.COBBLESTONE).supply());
        // The ordinary stack in slot 0 drops from 5 to 4, while the offhand source keeps its
        // single item.
        assertEquals(4, player.getInventory().getItem(0).getCount());
        assertEquals(1, offhand.getCount());
    }
}
