package com.lanvitor.ccn.market;

import com.lanvitor.ccn.CCN;
import com.lanvitor.ccn.CCNConfig;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/**
 * Costing of recipes whose ingredients or results are fluids.
 * <p>
 * The fluid accessors are looked up by name on each recipe class, so any recipe exposing them is covered.
 */
public final class CreateRecipes {

    /** What one recipe class offers, read once. Either null when that recipe does not carry fluids. */
    private record Accessors(Method ingredients, Method results) {
        /**
         * A shared sentinel, cached both for classes with neither accessor and for classes whose
         * accessor threw.
         */
        static final Accessors NONE = new Accessors(null, null);
    }

    /**
     * Keyed by the concrete recipe class. computeIfAbsent on a ConcurrentHashMap resolves each
     * class at most once.
     */
    private static final Map<Class<?>, Accessors> CACHE = new ConcurrentHashMap<>();

    private CreateRecipes() {}

    /**
     * The fluid this recipe consumes, valued at the per-bucket prices of this market.
     * <p>
     * Zero when the recipe exposes no fluid ingredients, so a caller can ask unconditionally and add the answer
     * without another check.
     */
    public static long fluidInputCost(Recipe<?> recipe) {
        Method method = accessors(recipe).ingredients();
        if (method == null) {
            return 0L;
        }
        try {
            Object fluids = method.invoke(recipe);
            // A non-list result or an empty list both cost nothing.
            if (!(fluids instanceof List<?> list) || list.isEmpty()) {
                return 0L;
            }
            double total = 0D;
            for (Object entry : list) {
                // Amounts are in millibuckets. For example, 250 mB of a fluid at 40 per bucket
                // adds 10.
                if (entry instanceof SizedFluidIngredient fluid && fluid.amount() > 0) {
                    // An ingredient accepting several fluids is valued at the cheapest of them.
                    total += FluidPrices.perBucket(cheapest(fluid)) * (fluid.amount() / 1000D);
                }
            }
            // Rounded once at the end, so fractions from several ingredients add up first. Two
            // ingredients worth 0.4 each give 1, not 0.
            return Math.round(total);
        } catch (Throwable ignored) {
            // Stop asking this recipe class after a failure.
            CACHE.put(recipe.getClass(), Accessors.NONE);
            return 0L;
        }
    }

    /** Whether this recipe produces any non-empty fluid. */
    public static boolean hasFluidResults(Recipe<?> recipe) {
        Method method = accessors(recipe).results();
        if (method == null) {
            return false;
        }
        try {
            Object fluids = method.invoke(recipe);
            return fluids instanceof List<?> list
                    && list.stream().anyMatch(o -> o instanceof FluidStack fluid && !fluid.isEmpty());
        } catch (Throwable ignored) {
            // A failure here likewise stops ingredient costing for this class.
            CACHE.put(recipe.getClass(), Accessors.NONE);
            return false;
        }
    }

    /** The fluid among the ingredient's accepted fluids with the lowest per-bucket price, or null when none. */
    private static ResourceLocation cheapest(SizedFluidIngredient ingredient) {
        ResourceLocation best = null;
        // Stays null when no accepted fluid has a registry key. perBucket then returns the
        // configured default.
        long bestPrice = Long.MAX_VALUE;
        for (FluidStack fluid : ingredient.getFluids()) {
            Fluid type = fluid.getFluid();
            ResourceLocation id = BuiltInRegistries.FLUID.getKey(type);
            // A flowing fluid that shares its source's tag is the same fluid, priced under the
            // source's id.
            if (id == null || !type.defaultFluidState().isSource()) {
                continue;
            }
            long price = FluidPrices.perBucket(id);
            if (price < bestPrice) {
                bestPrice = price;
                best = id;
            }
        }
        return best;
    }

    /** Resolved once per recipe class; either accessor null on its own, or both when the class carries none. */
    private static Accessors accessors(Recipe<?> recipe) {
        return CACHE.computeIfAbsent(recipe.getClass(), type -> {
            Method ingredients = find(type, "getFluidIngredients");
            Method results = find(type, "getFluidResults");
            // A class with neither method shares the sentinel instead of getting an object of its
            // own.
            if (ingredients == null && results == null) {
                return Accessors.NONE;
            }
            CCN.LOG.debug("Reading fluid ingredients from {}", type.getName());
            return new Accessors(ingredients, results);
        });
    }

    private static Method find(Class<?> type, String name) {
        try {
            Method method = type.getMethod(name);
            // Only public no-argument methods, inherited ones included, and only those that return
            // a List.
            return List.class.isAssignableFrom(method.getReturnType()) ? method : null;
        } catch (NoSuchMethodException | SecurityException ignored) {
            return null;
        }
    }

    /**
     * Per-bucket values for fluids: the fluid market's anchor first, then the loaded sheet, then the configured
     * default.
     */
    public static final class FluidPrices {

        /**
         * Replaced whole by load and never changed in place.
         */
        private static volatile Map<String, Long> sheet = Map.of();

        private FluidPrices() {}

        /** Replaces the sheet with an immutable copy of the given prices. */
        public static void load(Map<String, Long> fromSheets) {
            sheet = Map.copyOf(fromSheets);
        }

        public static long perBucket(ResourceLocation fluid) {
            // A null id, as cheapest can return, gets the default price.
            if (fluid == null) {
                return CCNConfig.DEFAULT_FLUID_PRICE.get();
            }
            // The fluid market's anchor, under either key form.
            Long anchor = FluidMarket.anchors().get("fluid:" + fluid);
            if (anchor == null) {
                anchor = FluidMarket.anchors().get("liquid:" + fluid);
            }
            // A zero or negative anchor falls through to the sheet rather than pricing the fluid
            // at nothing.
            if (anchor != null && anchor > 0L) {
                return anchor;
            }
            Long own = sheet.get(fluid.toString());
            // A missing or non-positive sheet price gives the configured default.
            return own != null && own > 0L ? own : CCNConfig.DEFAULT_FLUID_PRICE.get();
        }
    }
}
