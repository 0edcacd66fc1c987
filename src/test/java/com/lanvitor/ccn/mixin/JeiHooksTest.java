/*
 * Calls the two JEI command-util hook handlers directly. One decides whether a player may use
 * cheat mode; the other intercepts JEI's give and sells the stack through the market. The game is
 * booted once in survival with JEI loaded, and both tests use the one server player. Each give is
 * checked by its cancellation and by the change in that player's iron count and Money balance. The
 * config flag and game mode a test changes are set back to their starting values at its end.
 */
package com.lanvitor.ccn.mixin;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvitor.ccn.CCNConfig;
import com.lanvitor.ccn.TestGame;
import com.lanvitor.ccn.market.MarketData;
import com.lanvitor.ccn.market.MarketRules;
import com.lanvitor.ccn.market.PriceEngine;
import com.lanvitor.ccn.mixin.compat.JeiServerCommandUtilMixin;
import com.lanvitor.ccn.money.Money;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * J25: JEI's command util hooks, called as the injected code would call them, once both are found to have attached
 * (a test class in mezz.jei carries their names).
 */
class JeiHooksTest {
    /** JEI's packet context, which the give hook reads the player from. */
    public record PacketContext(ServerPlayer player) {}

    static Minecraft mc;
    static ServerPlayer player;

    @BeforeAll
    static void boot() {
        mc = TestGame.start(false, GameType.SURVIVAL, "jei");
        player = TestGame.player(mc);
    }

    /**
     * Sums iron ingots over the main inventory list, so stacks split across slots are all counted.
     */
    static int irons() {
        return player.getInventory().items.stream().filter(s -> s.is(Items.IRON_INGOT)).mapToInt(ItemStack::getCount).sum();
    }

    static boolean cheatModeAllowed(Player who) {
        // Seeded false so a true result can only come from the hook; getReturnValueZ reads it as a
        // primitive boolean.
        var cir = new CallbackInfoReturnable<Boolean>("hasPermissionForCheatMode", true, false);
        TestGame.callHandler(JeiServerCommandUtilMixin.class, "ccn$allowShopping", who, null, cir);
        return cir.getReturnValueZ();
    }

    /** A JEI give; true when the hook cancelled JEI's own give. */
    static boolean giveCancelled(Object context, ItemStack stack) {
        var ci = new CallbackInfo("executeGive", true);
        // The player is read from the context argument; the last argument is passed as null.
        TestGame.callHandler(JeiServerCommandUtilMixin.class, "ccn$chargeForGive", context, stack, null, ci);
        // One tick runs before the result is read.
        TestGame.play(mc, "wait 1");
        return ci.isCancelled();
    }

    @Test
    void permittedPlayersCheatAndTheirGivesAreBought() {
        assertTrue(cheatModeAllowed(player));
        // mc.player is the client-side player, not a ServerPlayer, and is refused.
        assertFalse(cheatModeAllowed(mc.player), "only server players");
        for (int n : new int[] {1, 64}) {
            // The cost is worked out from the entry before the give, since the purchase itself
            // moves supply and the price.
            long cost = PriceEngine.buyCost(MarketData.get(player.server).entry(Items.IRON_INGOT), n, MarketRules.fromConfig(), true);
            long balance = Money.balance(player);
            int had = irons();
            // With n = 1 a single ingot is given; with n = 64 a stack of 5 is passed, yet 64
            // ingots arrive and 64 are paid for.
            assertTrue(giveCancelled(new PacketContext(player), new ItemStack(Items.IRON_INGOT, n == 1 ? 1 : 5)));
            assertEquals(had + n, irons());
            assertEquals(balance - cost, Money.balance(player));
        }
    }

    @Test
    void othersAreLeftToJeiOwnRules() {
        int had = irons();
        // An empty stack and a context that is not a PacketContext both leave JEI's give
        // uncancelled.
        assertFalse(giveCancelled(new PacketContext(player), ItemStack.EMPTY));
        assertFalse(giveCancelled("no packet context", new ItemStack(Items.IRON_INGOT)));
        // With JEI_BUYING off, neither hook steps in.
        CCNConfig.JEI_BUYING.set(false);
        assertFalse(cheatModeAllowed(player));
        assertFalse(giveCancelled(new PacketContext(player), new ItemStack(Items.IRON_INGOT)));
        CCNConfig.JEI_BUYING.set(true);
        // A creative player is also left to JEI: no cheat-mode grant and no charged give.
        player.setGameMode(GameType.CREATIVE);
        assertFalse(cheatModeAllowed(player));
        assertFalse(giveCancelled(new PacketContext(player), new ItemStack(Items.IRON_INGOT)));
        player.setGameMode(GameType.SURVIVAL);
        // None of the refused cases added any iron.
        assertEquals(had, irons());
    }
}
