package com.lanvitor.ccn.market;

import com.lanvitor.ccn.CCN;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Reshapes Delivery Required's generated offers against CCN's shared stock.
 * <p>
 * Delivery Required's ContractOffer is read by reflection, by method name only.
 */
public final class DeliveryOffers {

    private record Accessors(Method tradeId,
                             Method requestedCount,
                             Method withRequestedCount,
                             Method withRewardSpurs,
                             Method withPricePerPiece) {}

    /** Null until read, or when Delivery Required's shape is not what we expect. */
    private static volatile Accessors accessors;

    /** Warn once, then be quiet. */
    private static boolean warned;

    private DeliveryOffers() {}

    /**
     * Re-scope a template's offers to what the Market is able to promise.
     * <p>
     * Offers for anything that is not marketable are dropped; the rest ask for the available stock. An empty
     * result is a real answer.
     */
    public static List<?> restockMarket(List<?> offers) {
        // When the accessors cannot be read, the list comes back untouched and Delivery Required
        // keeps its own behaviour.
        Accessors a = accessors(offers);
        if (a == null) {
            return offers;
        }
        List<Object> out = new ArrayList<>(offers.size());
        for (Object offer : offers) {
            String tradeId = tradeId(a, offer);
            if (tradeId == null || !DeliveryMarket.marketable(tradeId)) {
                continue;
            }
            int stock = DeliveryMarket.available(tradeId);
            try {
                // The requested count becomes the whole sellable stock. If the copy fails, the
                // original offer is kept as it was.
                out.add(a.withRequestedCount.invoke(offer, stock));
            } catch (Throwable t) {
                out.add(offer);
            }
        }
        return out;
    }

    /** Order the notice board scarcest first; offers CCN does not trade are dropped. */
    public static List<?> rankByShortage(List<?> offers) {
        Accessors a = accessors(offers);
        if (a == null) {
            return offers;
        }
        record Ranked(Object offer, double stocked) {}
        List<Ranked> ranked = new ArrayList<>(offers.size());
        for (Object offer : offers) {
            String tradeId = tradeId(a, offer);
            if (tradeId == null) {
                continue;
            }
            DeliveryMarket.Pool pool = DeliveryMarket.pool(tradeId);
            // Offers with an unreadable id and untradeable ones are both dropped.
            if (pool.tradeable()) {
                ranked.add(new Ranked(offer, pool.stocked()));
            }
        }
        // List.sort is stable, so ties keep the generated order. The lowest stocked fraction, the
        // scarcest, comes first.
        ranked.sort(Comparator.comparingDouble(Ranked::stocked));
        List<Object> out = new ArrayList<>(ranked.size());
        for (Ranked entry : ranked) {
            out.add(entry.offer());
        }
        return out;
    }

    /**
     * Price a generated offer for what CCN will actually pay, unless CCN would pay nothing for it.
     */
    public static Object reprice(Object offer) {
        Accessors a = accessors(List.of(offer));
        if (a == null) {
            return offer;
        }
        String tradeId = tradeId(a, offer);
        if (tradeId == null) {
            return offer;
        }
        try {
            // At least 1, which keeps the division by count below away from zero.
            int count = Math.max(1, (int) a.requestedCount.invoke(offer));
            long reward = DeliveryMarket.payout(tradeId, count);
            if (reward <= 0L) {
                return offer; // CCN would not take it
            }
            // Clamped to int because the offer's with-methods take int.
            int total = (int) Math.clamp(reward, 1L, Integer.MAX_VALUE);
            Object priced = a.withRewardSpurs.invoke(offer, total);
            // For example, 250 spurs for 64 pieces gives 3 per piece. Integer division, never
            // below 1.
            return a.withPricePerPiece.invoke(priced, Math.max(1, total / count));
        } catch (Throwable t) {
            return offer;
        }
    }

    /** The trade id this offer asks for, or null. */
    public static String tradeId(Object offer) {
        Accessors a = accessors(List.of(offer));
        return a == null ? null : tradeId(a, offer);
    }

    /** What the offer asks for, before anything is done to it. Zero when it cannot be read at all. */
    public static int requestedCount(Object offer) {
        Accessors a = accessors(List.of(offer));
        if (a == null) {
            return 0;
        }
        try {
            return (int) a.requestedCount.invoke(offer);
        } catch (Throwable t) {
            return 0;
        }
    }

    private static String tradeId(Accessors a, Object offer) {
        try {
            // A null offer has no trade id. A failed call is also read as no id.
            return offer == null ? null : (String) a.tradeId.invoke(offer);
        } catch (Throwable t) {
            return null;
        }
    }

    /** ContractOffer's accessors, read once from a real offer in the list we were handed. */
    private static Accessors accessors(List<?> offers) {
        // Once read, the shape is never checked again. Every later offer is assumed to be of the
        // first sample's class. Two threads at worst resolve it twice, with equal results.
        Accessors cached = accessors;
        if (cached != null) {
            return cached;
        }
        Object sample = offers == null ? null : offers.stream().filter(Objects::nonNull).findFirst().orElse(null);
        if (sample == null) {
            return null; // nothing to read the shape from
        }
        try {
            Class<?> type = sample.getClass();
            cached = new Accessors(
                    type.getMethod("requestedItemId"),
                    type.getMethod("requestedCount"),
                    type.getMethod("withRequestedCount", int.class),
                    type.getMethod("withRewardSpurs", int.class),
                    type.getMethod("withPricePerPiece", int.class));
            accessors = cached;
            return cached;
        } catch (Throwable t) {
            // A failure is not cached, so each call tries the reflection again but logs only once.
            if (!warned) {
                warned = true;
                CCN.LOG.warn("Delivery Required's ContractOffer is not the shape this mod expects ({}); "
                        + "its Market and Contractor will use their own stock instead of the shared pool.", t.toString());
            }
            return null;
        }
    }
}
