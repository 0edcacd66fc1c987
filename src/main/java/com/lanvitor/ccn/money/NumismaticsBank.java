package com.lanvitor.ccn.money;

import com.lanvitor.ccn.CCN;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

/**
 * The soft bridge to Numismatics' bank: a player's coin <em>account</em>. Reaches the API by
 * reflection and caches everything it needs, so its absence is a no-op and there is no hard
 * dependency to drag in.
 */
public final class NumismaticsBank {
    private static final String MODID = "numismatics";
    private static final String NUMISMATICS = "dev.ithundxr.createnumismatics.Numismatics";
    private static final String BANK_ACCOUNT = "dev.ithundxr.createnumismatics.content.backend.BankAccount";

    /**
     * The bind runs at most once. available stays false until the whole required set of members
     * below is found.
     */
    private static boolean initialised;
    private static boolean available;

    private static Object bank;                  // the singleton Bank
    private static Method getAccount;            // Bank#getAccount(Player) -> BankAccount or null
    private static Method getOrCreateAccount;    // Bank#getOrCreateAccount(UUID, Type) -> BankAccount
    private static Object playerAccountType;     // BankAccount.Type.PLAYER
    private static Method getBalance;            // BankAccount#getBalance()
    private static Method deduct;                // BankAccount#deduct(int) -> boolean
    private static Method deposit;               // BankAccount#deposit(int)

    private NumismaticsBank() {}

    /** Whether the Numismatics mod is loaded at all. */
    public static boolean installed() {
        // The null check makes a call made before the mod list exists report "not installed".
        return ModList.get() != null && ModList.get().isLoaded(MODID);
    }

    private static synchronized void init() {
        if (initialised) return;
        // Marked before binding so that a failed bind is logged once and never retried.
        initialised = true;
        if (!installed()) return;
        try {
            Field bankField = Class.forName(NUMISMATICS).getField("BANK");
            // BANK is a static field, so the receiver is null.
            bank = bankField.get(null);
            Class<?> accountClass = Class.forName(BANK_ACCOUNT);
            getAccount = bank.getClass().getMethod("getAccount", Player.class);
            getBalance = accountClass.getMethod("getBalance");
            deduct = accountClass.getMethod("deduct", int.class);
            deposit = accountClass.getMethod("deposit", int.class);
            // Set before the optional account-creation bind, so a failure there does not turn off
            // reading, spending or depositing.
            available = true;
            // Account creation is its own little gate: if it is missing we still read and spend the
            // accounts that already exist, we just can't open a brand-new one.
            try {
                Class<?> typeClass = Class.forName(BANK_ACCOUNT + "$Type");
                // A nested enum is loaded by its binary name with '$'.
                playerAccountType = Enum.valueOf(
                        typeClass.asSubclass(Enum.class), "PLAYER");
                getOrCreateAccount = bank.getClass().getMethod(
                        "getOrCreateAccount", UUID.class, typeClass);
            } catch (Throwable t) {
                CCN.LOG.info("Numismatics account creation is unavailable ({}); starting capital will"
                        + " be paid in coins instead", t.toString());
            }
            CCN.LOG.info("Bound to the Numismatics bank");
        } catch (Throwable t) {
            CCN.LOG.warn("Could not bind to the Numismatics bank ({}); purse-only mode", t.toString());
            available = false;
        }
    }

    /** Whether the account API is reachable (the mod is loaded and the reflective bind worked). */
    public static boolean available() {
        init();
        return available;
    }

    private static Object account(ServerPlayer player) {
        try {
            // getAccount is bound whenever available() is true, and every caller checks that
            // first.
            return getAccount.invoke(bank, player); // may be null when the player has no account
        } catch (Throwable t) {
            CCN.LOG.debug("Numismatics account lookup failed", t);
            return null;
        }
    }

    /** A player's account balance in spurs, or 0 when they have no account or the mod is absent. */
    public static long balance(ServerPlayer player) {
        if (!available()) return 0;
        Object acc = account(player);
        if (acc == null) return 0;
        try {
            // Read through Number, so the balance converts whether the method returns an int or a
            // long.
            return ((Number) getBalance.invoke(acc)).longValue();
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Deducts {@code spurs} from the player's account.
     *
     * @return {@code true} if the account existed and the deduction succeeded.
     */
    public static boolean withdraw(ServerPlayer player, long spurs) {
        // deduct takes an int, so amounts above Integer.MAX_VALUE are refused instead of being
        // truncated by the cast.
        if (!available() || spurs <= 0 || spurs > Integer.MAX_VALUE) return false;
        Object acc = account(player);
        if (acc == null) return false;
        try {
            return (boolean) deduct.invoke(acc, (int) spurs);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Pays {@code spurs} into the player's account, opening one first if they do not have one.
     *
     * @return {@code true} only when that amount was credited. Always false for amounts outside
     *         1..2147483647, when the mod is absent, or when there is no account and none could be opened.
     */
    public static boolean depositToNewAccount(ServerPlayer player, long spurs) {
        if (!available() || spurs <= 0 || spurs > Integer.MAX_VALUE) return false;
        Object acc = account(player);
        // An account is opened only when creation was bound; otherwise a player with no account
        // gets false.
        if (acc == null && getOrCreateAccount != null) {
            try {
                acc = getOrCreateAccount.invoke(bank, player.getUUID(), playerAccountType);
            } catch (Throwable t) {
                CCN.LOG.warn("Could not open a Numismatics account for {} ({})",
                        player.getGameProfile().getName(), t.toString());
            }
        }
        if (acc == null) return false;
        try {
            deposit.invoke(acc, (int) spurs);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Adds {@code spurs} to the player's account.
     *
     * @return {@code true} once it is known to have been credited: the mod is loaded,
     *     the account existed, and nothing threw.
     */
    public static boolean deposit(ServerPlayer player, long spurs) {
        // Unlike depositToNewAccount, this never opens an account. A player without one gets
        // false, and Money.deposit then falls through to the virtual balance.
        if (!available() || spurs <= 0 || spurs > Integer.MAX_VALUE) return false;
        Object acc = account(player); // may be null: not all players will have a bank account
        if (acc == null) return false;
        try {
            deposit.invoke(acc, (int) spurs);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
