/*
 * Checks that Coin.split breaks an amount greedily into coin counts whose values sum back to it,
 * and returns nothing for zero or negative amounts. Also checks that Coin.format writes "free" for
 * zero and names coins in singular or plural.
 */
package com.lanvitor.ccn.money;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanvitor.ccn.money.Coin.CoinAmount;

import java.util.List;

import org.junit.jupiter.api.Test;

class CoinTest {

    @Test
    void splitIsGreedyAndExact() {
        // 4200 splits from the largest coin down: one sun, one cog, two sprockets, one bevel.
        assertEquals(List.of(new CoinAmount(Coin.SUN, 1), new CoinAmount(Coin.COG, 1),
                new CoinAmount(Coin.SPROCKET, 2), new CoinAmount(Coin.BEVEL, 1)), Coin.split(4200));
        long total = 0;
        // Multiplying each part's count by its coin value rebuilds 123457, so the split loses
        // nothing.
        for (CoinAmount part : Coin.split(123_457)) total += part.count() * part.coin().value();
        assertEquals(123_457, total);
        assertEquals(List.of(), Coin.split(0));
        assertEquals(List.of(), Coin.split(-5));
    }

    @Test
    void formatReadsFreeSpursOrCoins() {
        assertEquals("free", Coin.format(0).getString());
        assertEquals("1 spur", Coin.format(1).getString());
        assertEquals("63 spurs", Coin.format(63).getString());
        // 63 stays in spurs and 64 becomes one cog, so a cog is worth 64 spurs; 130 is 2 cogs
        // (128) and 2 spurs.
        assertEquals("1 cog", Coin.format(64).getString());
        assertEquals("2 cogs, 2 spurs", Coin.format(130).getString());
        assertEquals("1 sun, 1 cog, 2 sprockets, 1 bevel", Coin.format(4200).getString());
    }
}
