/*
 * Tests Money when Numismatics is loaded, where a player's money is the coins carried in the
 * inventory plus the Numismatics bank account. Every test starts with money(), which wipes the
 * inventory and resets the bank, because all tests share one player. The tests cover the balance
 * shown for both sources and that coins are spent before the bank with change paid back. They also
 * cover a failed withdrawal changing nothing, the USE_BANK_ACCOUNT switch, and deposits paid out
 * as coins.
 */
package com.lanvitor.ccn.money;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.TestGame;
import com.lanvitor.ccn.market.MarketData;
import com.lanvitor.ccn.market.MarketRules;
import com.lanvitor.ccn.market.PriceEngine;

import dev.ithundxr.createnumismatics.Numismatics;
import dev.ithundxr.createnumismatics.content.backend.BankAccount;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J4/J16 with Numismatics: coins carried, the bank account behind them, change and all-or-nothing. */
class NumismaticsMoneyTest {
    static Minecraft mc;
    static ServerPlayer player;

    @BeforeAll
    static void boot() {
        mc = TestGame.start(false, GameType.SURVIVAL, "numismatics", "selective_creative_inventory");
        player = TestGame.player(mc);
    }

    /**
     * Looks the account up again on each call rather than holding it.
     */
    static BankAccount bank() { return Numismatics.BANK.getAccount(player); }

    /** Empties the inventory, puts the coins in it and sets the bank balance. */
    static void money(long bank, Coin coin, int count) {
        // Every main inventory slot is emptied first, so coin counts start from zero.
        player.getInventory().items.replaceAll(s -> ItemStack.EMPTY);
        if (count > 0) player.getInventory().add(new ItemStack(coin.item(), count));
        // Deducting the whole current balance before depositing sets the account to the given
        // value; the cast narrows it to int for deposit.
        bank().deduct(bank().getBalance());
        bank().deposit((int) bank);
    }

    static int count(Coin coin) {
        // Totals every stack of the coin's item in the main inventory.
        return player.getInventory().items.stream().filter(s -> s.is(coin.item())).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void coinsAndBankAreSpentWithChangeGivenBack() {
        // One crown and 4096 in the bank show as 4096 + 512, so a crown counts as 512.
        money(4096, Coin.CROWN, 1);
        List<String> shown = TestGame.play(mc, "/ccn balance");
        assertTrue(shown.contains("[chat] Balance: " + Coin.format(4096 + 512).getString()), shown.toString());

        long cost = PriceEngine.buyCost(MarketData.get(player.server).entry(Items.IRON_INGOT), 1, MarketRules.fromConfig(), true);
        shown = TestGame.play(mc, "open", "click minecraft:iron_ingot left");
        assertTrue(shown.stream().anyMatch(l -> l.startsWith("[action bar] Bought 1 ")), shown.toString());
        // The crown is spent and 512 - cost comes back as coins, while the bank keeps 4096.
        assertEquals(512 - cost, Money.purse(player));
        assertEquals(4096, bank().getBalance());
        assertEquals(0, count(Coin.CROWN));
    }

    @Test
    void theShopDoesNotSellItsOwnCurrency() {
        TestGame.play(mc, "open");
        for (Coin coin : Coin.values())
            assertEquals(List.of("[action bar] Not for sale"), TestGame.play(mc, "click " + coin.itemId() + " left"));
        assertTrue(TestGame.play(mc, "tooltip numismatics:sun").contains("[tooltip] Not for sale"));
    }

    @Test
    void bankCoversWhatThePurseLacks() {
        money(100, Coin.SPUR, 10);
        // 10 spurs plus 100 in the bank, withdraw 50: the 10 coins go first and the bank pays 40,
        // leaving 60.
        assertTrue(Money.withdraw(player, 50));
        assertEquals(0, Money.purse(player));
        assertEquals(60, bank().getBalance());
    }

    @Test
    void failedWithdrawalLeavesPurseAndBankAsTheyWere() {
        money(20, Coin.SPUR, 10);
        // 31 is more than the 30 held in total, so the withdrawal fails and both the 10 spurs and
        // the 20 in the bank stay.
        assertFalse(Money.withdraw(player, 31));
        assertEquals(10, player.getInventory().getItem(0).getCount());
        assertEquals(20, bank().getBalance());
        assertEquals(30, Money.balance(player));
    }

    @Test
    void bankIgnoredWhenUseBankAccountIsOff() {
        money(1000, Coin.SPUR, 10);
        // With the bank switched off only the 10 spurs count, so 20 cannot be withdrawn; the
        // finally block restores the shared config.
        CCNConfig.USE_BANK_ACCOUNT.set(false);
        try {
            assertEquals(10, Money.balance(player));
            assertFalse(Money.withdraw(player, 20));
            assertEquals(1000, bank().getBalance());
            assertEquals(10, Money.purse(player));
        } finally {
            CCNConfig.USE_BANK_ACCOUNT.set(true);
        }
    }

    @Test
    void depositPaysCoinsNotTheBank() {
        money(0, Coin.SPUR, 0);
        // 130 is paid as 2 cogs and 2 spurs into the inventory, and nothing goes into the bank.
        Money.deposit(player, 130);
        assertEquals(130, Money.purse(player));
        assertEquals(2, count(Coin.COG));
        assertEquals(2, count(Coin.SPUR));
        assertEquals(0, bank().getBalance());
    }
}
