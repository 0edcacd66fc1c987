package com.lanvitor.ccn.money;

import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.market.MarketData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * A player's spending power over Numismatics coins, plus CCN's own {@link MarketData virtual balance}
 * as a fallback. {@link #balance} is the total — coins on the person plus the coin account plus the
 * virtual balance. Coins are physical and come from the inventory, while the account and the virtual
 * balance are abstract and never touch the inventory.
 */
public final class Money {
    private Money() {}

    /** Spur value of the coins carried in the player's inventory right now. */
    public static long purse(ServerPlayer player) {
        // With no coin items registered, no stack can match, so the inventory scan is skipped.
        if (!Coin.currencyAvailable()) return 0;
        long total = 0;
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            for (Coin coin : Coin.values()) {
                // A stack matches at most one denomination, hence the break. The long cast keeps
                // count times value from overflowing int.
                if (coin.present() && stack.is(coin.item())) {
                    total += (long) stack.getCount() * coin.value();
                    break;
                }
            }
        }
        return total;
    }

    /**
     * The full spending power: coins carried, plus the coin account when enabled, plus the virtual balance
     * when enabled.
     */
    public static long balance(ServerPlayer player) {
        long total = purse(player);
        if (CCNConfig.USE_BANK_ACCOUNT.get()) total += NumismaticsBank.balance(player);
        if (usesVirtual()) total += MarketData.get(player.server).virtualBalance(player.getUUID());
        return total;
    }

    /** Whether the virtual "card" is the active money source: it's on, and no real currency backs us. */
    private static boolean usesVirtual() {
        return CCNConfig.VIRTUAL_FALLBACK.get()
                && !Coin.currencyAvailable()
                && !NumismaticsBank.available();
    }

    /**
     * Charges {@code spurs}, taking from the purse first, then the bank account, then the virtual balance.
     * Either succeeds whole or what was taken is given back.
     *
     * @return {@code true} if it was charged in full.
     */
    public static boolean withdraw(ServerPlayer player, long spurs) {
        if (spurs <= 0) return true;
        // Checking the combined balance first means an amount the player cannot cover never clears
        // any coins.
        if (balance(player) < spurs) return false;

        long remaining = spurs;

        // Coins on the person first — physical, and leaves the inventory.
        if (Coin.currencyAvailable()) {
            long carried = purse(player);
            long fromPurse = Math.min(carried, remaining);
            if (fromPurse > 0) {
                // All coin stacks are removed and the change is paid back greedily. The
                // denominations can therefore change: paying 100 from one sun (4096) returns 3996
                // as 7 crowns, 6 cogs, 1 sprocket, 1 bevel and 4 spurs.
                clearCoins(player);
                remaining -= fromPurse;
                giveCoins(player, carried - fromPurse); // return the change
            }
        }

        // then the coin account — abstract, only when the config opts into it
        if (remaining > 0 && CCNConfig.USE_BANK_ACCOUNT.get()) {
            // The account either covers the whole remainder or gives nothing; there is no partial
            // draw.
            if (NumismaticsBank.withdraw(player, remaining)) {
                remaining = 0;
            }
        }

        // then the virtual balance — whatever remains
        if (remaining > 0 && usesVirtual()) {
            MarketData data = MarketData.get(player.server);
            long balance = data.virtualBalance(player.getUUID());
            if (balance >= remaining) {
                data.setVirtualBalance(player.getUUID(), balance - remaining);
                remaining = 0;
            }
        }

        // Only the purse can have contributed by now (spurs - remaining). deposit routes the
        // refund by the same availability rules as any other payment.
        if (remaining > 0) {
            // We took the coins but the rest could not be had: restore exactly what was taken.
            deposit(player, spurs - remaining);
            return false;
        }
        return true;
    }

    /**
     * Adds {@code spurs} to a player to spend: coins in the hands when Numismatics is installed, the bank
     * account when {@code useBankAccount} is on, else the virtual balance, else nothing. An overflow that
     * will not fit in the inventory is dropped at the player's feet, never lost.
     */
    public static void deposit(ServerPlayer player, long spurs) {
        if (spurs <= 0) return;
        if (Coin.currencyAvailable()) {
            // Coins take priority whenever they exist, even with useBankAccount on. The bank and
            // virtual paths are reached only without coins.
            giveCoins(player, spurs);
        } else if (CCNConfig.USE_BANK_ACCOUNT.get() && NumismaticsBank.deposit(player, spurs)) {
            // banked
        } else if (usesVirtual()) {
            MarketData data = MarketData.get(player.server);
            data.setVirtualBalance(player.getUUID(), data.virtualBalance(player.getUUID()) + spurs);
        }
    }

    /** Removes every coin stack from the player's inventory. */
    private static void clearCoins(ServerPlayer player) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            for (Coin coin : Coin.values()) {
                if (coin.present() && stack.is(coin.item())) {
                    inv.setItem(i, ItemStack.EMPTY);
                    break;
                }
            }
        }
    }

    /** Pays {@code spurs} out as the largest coins it divides into, dropping whatever won't fit. */
    private static void giveCoins(ServerPlayer player, long spurs) {
        if (spurs <= 0) return;
        for (Coin.CoinAmount part : Coin.split(spurs)) {
            if (!part.coin().present()) continue; // partial Numismatics: skip what's missing
            long left = part.count();
            // Large counts are split into stacks no bigger than the item's stack limit.
            int max = new ItemStack(part.coin().item()).getMaxStackSize();
            while (left > 0) {
                int give = (int) Math.min(left, max);
                ItemStack stack = new ItemStack(part.coin().item(), give);
                // When add returns false, the stack holds only what did not fit, and that
                // remainder is dropped at the player's feet.
                if (!player.getInventory().add(stack)) {
                    player.drop(stack, false);
                }
                left -= give;
            }
        }
    }
}
