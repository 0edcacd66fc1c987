// Test-only stand-in for JEI's ServerCommandUtil as it is once the mod's mixin is applied: only the handler
// names JeiShop.verify looks for.
package mezz.jei.common.util;

final class ServerCommandUtil {
    private ServerCommandUtil() {}

    private static void ccn$allowShopping() {}

    private static void ccn$chargeForGive() {}
}
