package com.lanvitor.ccn.money;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Numismatics coin denominations and the conversion between them and CCN's single internal unit
 * (the spur, worth 1). Pure {@link BuiltInRegistries} lookups, so this is safe at common level.
 */
public enum Coin {
    /**
     * Declared largest first because split walks values() in this order. Each value divides the
     * one above it (4096/512/64/16/8/1), so the greedy breakdown is exact.
     */
    SUN("sun", 4096), CROWN("crown", 512), COG("cog", 64), SPROCKET("sprocket", 16), BEVEL("bevel", 8), SPUR("spur", 1);

    /** The coin item namespace. */
    public static final String NUMISMATICS = "numismatics";

    private final String path;
    private final int value;

    Coin(String path, int value) { this.path = path; this.value = value; }

    /** Worth of one coin, in spurs. */
    public int value() { return value; }

    public ResourceLocation itemId() { return ResourceLocation.fromNamespaceAndPath(NUMISMATICS, path); }

    /**
     * An unknown id resolves to the item registry's default, Items.AIR, which is what present()
     * checks for.
     */
    public Item item() { return BuiltInRegistries.ITEM.get(itemId()); }

    /** Whether this denomination's item actually exists (i.e. Numismatics is loaded). */
    public boolean present() { return item() != Items.AIR; }

    /** Is Numismatics installed (is there a coin to carry and pay with for real)? */
    public static boolean currencyAvailable() { return SPUR.present(); }

    /** One denomination and how many of it make up some number of spurs. */
    public record CoinAmount(Coin coin, long count) {}

    /** Greedy breakdown from the largest denomination down: e.g. 130 spurs -> 2 cogs, 2 spurs. */
    public static List<CoinAmount> split(long spurs) {
        List<CoinAmount> out = new ArrayList<>();
        long left = spurs;
        for (Coin coin : values()) {
            // Example: 4200 spurs gives 1 sun (left 104), then 1 cog (left 40), then 2 sprockets
            // (left 8), then 1 bevel. A zero or negative amount yields an empty list.
            long n = left / coin.value;
            if (n > 0) {
                out.add(new CoinAmount(coin, n));
                left -= n * coin.value;
            }
        }
        return out;
    }

    /** Human-readable amount, splitting into coins once it is large enough to read ("2 cogs, 2 spurs"). */
    public static Component format(long spurs) {
        if (spurs == 0) return Component.translatable("ccn.price.free");
        // Below one cog the amount stays in spurs, so 40 reads "40 spurs" and not "2 sprockets, 1
        // bevel". Negative amounts also take this branch.
        if (spurs < COG.value) {
            return Component.literal(spurs + (spurs == 1 ? " spur" : " spurs"));
        }
        StringBuilder sb = new StringBuilder();
        for (CoinAmount part : split(spurs)) {
            if (!sb.isEmpty()) sb.append(", ");
            sb.append(part.count()).append(' ').append(part.coin().path);
            if (part.count() != 1) sb.append('s');
        }
        return Component.literal(sb.toString());
    }

    /** A compact form with grouping separators: "1,234". */
    public static String compact(long spurs) {
        // No locale is passed, so the grouping separator follows the JVM's default locale and may
        // not be a comma.
        return String.format("%,d", spurs);
    }
}
