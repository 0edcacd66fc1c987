package com.lanvitor.ccn.shop;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.TestGame;
import com.lanvitor.ccn.market.MarketData;
import com.lanvitor.ccn.market.MarketRules;
import com.lanvitor.ccn.market.PriceEngine;
import com.lanvitor.ccn.money.Money;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J25: JEI cheat clicks are bought through the shop once both JEI hooks are found (test class in mezz.jei). */
class JeiShopTest {
    static Minecraft mc;
    static ServerPlayer player;

    @BeforeAll
    static void boot() {
        mc = TestGame.start(false, GameType.SURVIVAL, "jei");
        player = TestGame.player(mc);
    }

    static int irons() {
        return player.getInventory().items.stream().filter(s -> s.is(Items.IRON_INGOT)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void cheatClickBuysOneOrAStack() {
        for (int n : new int[] {1, 64}) {
            long cost = PriceEngine.buyCost(MarketData.get(player.server).entry(Items.IRON_INGOT), n, MarketRules.fromConfig(), true);
            long balance = Money.balance(player);
            int had = irons();
            int before = mc.gui.lines().size();
            assertTrue(JeiShop.buy(player, new ItemStack(Items.IRON_INGOT, 5), n > 1));
            TestGame.play(mc, "wait 1");
            List<String> shown = mc.gui.lines().subList(before, mc.gui.lines().size());
            assertTrue(shown.stream().anyMatch(l -> l.startsWith("[action bar] Bought " + n + " Iron Ingot")), shown.toString());
            assertEquals(had + n, irons());
            assertEquals(balance - cost, Money.balance(player));
        }
    }

    @Test
    void notHandedToTheShopWhenCreativeDisabledOrEmpty() {
        int had = irons();
        assertFalse(JeiShop.buy(player, ItemStack.EMPTY, false));
        CCNConfig.JEI_BUYING.set(false);
        assertFalse(JeiShop.buy(player, new ItemStack(Items.IRON_INGOT), false));
        CCNConfig.JEI_BUYING.set(true);
        player.setGameMode(GameType.CREATIVE);
        assertFalse(JeiShop.buy(player, new ItemStack(Items.IRON_INGOT), false));
        player.setGameMode(GameType.SURVIVAL);
        assertEquals(had, irons());
    }
}
