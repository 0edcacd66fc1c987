package com.lanvitor.ccn.shop;

import com.lanvitor.ccn.CCN;
import com.lanvitor.ccn.CCNConfig;

import java.util.Arrays;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/**
 * Lets survival players buy items through JEI's cheat clicks.
 *
 * <p>JEI is optional, so this class names no JEI types. Buying is only
 * enabled when both JEI hooks are found to have attached.
 */
public final class JeiShop {

    /** JEI's mod id, for the installed check. */
    public static final String MODID = "jei";

    /**
     * Both stay false until verify() runs, and stay false whenever JEI is absent, because verify()
     * returns early.
     */
    private static boolean permissionHookAttached;
    private static boolean giveHookAttached;

    private JeiShop() {}

    /** True when JEI is present at all. */
    public static boolean installed() {
        return ModList.get() != null && ModList.get().isLoaded(MODID);
    }

    /**
     * True when JEI buying is active: the config switches are on and both
     * hooks it depends on attached.
     */
    public static boolean enabled() {
        // Both hooks must have attached. One without the other disables buying entirely.
        return CCNConfig.SHOP_ENABLED.get() && CCNConfig.JEI_BUYING.get()
                && permissionHookAttached && giveHookAttached;
    }

    /** May {@code player} buy through JEI? Creative players never do. */
    public static boolean mayShop(ServerPlayer player) {
        return enabled() && !player.isCreative();
    }

    /**
     * Charges {@code player} for {@code stack} at the current market price.
     *
     * <p>A normal click buys one item, a whole-stack click buys a full stack.
     *
     * @return true when the purchase was handed to the shop
     */
    public static boolean buy(ServerPlayer player, ItemStack stack, boolean wholeStack) {
        if (!mayShop(player) || stack == null || stack.isEmpty()) {
            return false;
        }
        // The shop receives a one-item template; the mode argument picks the quantity, a whole
        // stack or a single item.
        ShopService.handleBuy(player, stack.copyWithCount(1),
                wholeStack ? ShopService.MODE_STACK : ShopService.MODE_SINGLE);
        // True means the purchase was handed to the shop, not that it succeeded.
        return true;
    }

    /** Checks that both JEI hooks attached and logs whether JEI buying is active. */
    public static void verify() {
        if (!installed()) {
            return;
        }
        // Both handlers are looked up on the same JEI class.
        permissionHookAttached = hookAttached("mezz.jei.common.util.ServerCommandUtil", "ccn$allowShopping");
        giveHookAttached = hookAttached("mezz.jei.common.util.ServerCommandUtil", "ccn$chargeForGive");

        if (enabled()) {
            CCN.LOG.info("JEI buying is active: cheat clicks are charged at market price");
        } else if (CCNConfig.JEI_BUYING.get()) {
            CCN.LOG.warn("JEI is installed but its hooks did not both attach (permission={}, give={}); "
                    + "leaving JEI's own cheat rules alone rather than risk free items",
                    permissionHookAttached, giveHookAttached);
        }
    }

    private static boolean hookAttached(String className, String handler) {
        try {
            // A substring match, so any declared method whose name includes the handler name
            // counts as attached.
            return Arrays.stream(Class.forName(className).getDeclaredMethods())
                    .anyMatch(m -> m.getName().contains(handler));
        } catch (Throwable t) {
            CCN.LOG.warn("Could not check the JEI {} hook ({})", handler, t.toString());
            return false;
        }
    }
}
