package com.lanvitor.ccn.market;

import com.lanvitor.ccn.CCN;
import com.lanvitor.ccn.CCNConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.material.Fluid;

/**
 * Builds the full shop price map from the server's recipes.
 *
 * <p>It flattens recipes into nodes ({@code output costs count, in each slot take the cheapest known
 * alternative, plus fluid and fuel costs}) and runs value iteration to a fixpoint. Seed prices are held fixed.
 * Filled buckets get a price from the empty bucket plus their fluid, then unreachable and cyclic recipes are
 * priced in rounds. Every item is then shadowed by its unifier target and leftovers get a heuristic fallback.
 */
public final class RecipePricer {
    /**
     * Upper bound on guess-and-relax rounds. The last round guesses every item still unpriced, so
     * estimation always ends.
     */
    private static final int MAX_ESTIMATION_ROUNDS = 32;

    /**
     * One recipe per node. A craft yields count of output, each inputs slot lists interchangeable
     * items, fluids is added before the markup and fee after it.
     */
    private record Node(Item output, int count, Item[][] inputs, long fluids, long fee) {}

    /**
     * A finished price map. {@code prices} covers every registered item except air.
     *
     * @param prices    the base price per item
     * @param anchored  how many items came from the seed prices
     * @param derived   how many items were priced from recipes or unifier targets
     * @param estimated the items that had to be guessed
     */
    public record Result(Map<Item, Long> prices, int anchored, int derived, Set<Item> estimated) {}

    private RecipePricer() {}

    /** Build the price map from the seed prices, the server's recipes and a fallback heuristic. */
    public static Result solve(MinecraftServer server, Map<Item, Long> seeds, Function<Item, Long> heuristic) {
        long started = System.nanoTime();
        List<Node> nodes = collect(server);
        // Work on a copy so the caller's seed map is never written.
        Map<Item, Long> prices = new HashMap<>(seeds);
        // Locked items are skipped by relax, so seed prices stay fixed through every pass.
        Set<Item> locked = new HashSet<>(seeds.keySet());
        Set<Item> estimated = new HashSet<>();
        int anchored = prices.size();

        if (CCNConfig.RECIPE_PRICING.get() && !nodes.isEmpty()) {
            // Pass 1: pure value iteration. Every craftable item takes its cheapest concrete path.
            relax(nodes, prices, locked);
            // Filled buckets are priced before the estimators read them as inputs.
            priceFilledBuckets(prices, locked, estimated);
            estimateInRounds(nodes, prices, locked, estimated, heuristic);
        }

        // Unifier anchoring: every non-canonical sibling shadows its unifier target's price.
        for (Item item : BuiltInRegistries.ITEM) {
            // Non-canonical items take their target's price and overwrite whatever they held,
            // seeds included. An item whose target is unpriced keeps its own price or falls
            // through to pass 3.
            Item kept = AlmostUnified.target(item);
            if (kept != item) {
                Long anchor = prices.get(kept);
                if (anchor != null) {
                    prices.put(item, anchor);
                }
            }
        }

        // Pass 3: estimate whatever is still unpriced so the map is total.
        for (Item item : BuiltInRegistries.ITEM) {
            // Air is excluded, so the map covers every other registered item.
            if (item == Items.AIR || prices.containsKey(item)) {
                continue;
            }
            Long guess = heuristic.apply(item);
            prices.put(item, guess);
            estimated.add(item);
        }

        // Seeds, estimates and derived items are disjoint, because each estimating step only fills
        // unpriced items. For example, 1000 prices with 200 seeds and 50 estimates gives 750
        // derived.
        int derived = prices.size() - anchored - estimated.size();

        CCN.LOG.info("Priced {} items in {} ms from {} recipes ({} anchored, {} derived, {} estimated)",
                prices.size(), (System.nanoTime() - started) / 1_000_000L, nodes.size(),
                anchored, derived, estimated.size());
        return new Result(prices, anchored, derived, estimated);
    }

    /**
     * Value-iterate {@code prices} with the configured crafting markup, price floor and pass cap. Locked
     * items are never changed; other items only get cheaper.
     */
    private static void relax(List<Node> nodes, Map<Item, Long> prices, Set<Item> locked) {
        double markup = CCNConfig.CRAFTING_MARKUP.get();
        long floor = CCNConfig.MIN_DERIVED_PRICE.get();
        // Fixpoint iteration; a fixed cap bounds worst-case recipe loops.
        int maxPasses = CCNConfig.MAX_SOLVER_PASSES.get();
        for (int pass = 0; pass < maxPasses; pass++) {
            boolean changed = false;
            for (Node node : nodes) {
                // Seeds, filled buckets and guesses are fixed points and are never re-derived.
                if (locked.contains(node.output())) {
                    continue;
                }
                long input = cheapestInputs(node, prices);
                // An input slot is still unpriced. A later pass may price it, so the node is
                // retried.
                if (input < 0) {
                    continue;
                }
                // Worked example: inputs 10, fluids 2, markup 1.25, fee 3 and count 4 give (12 *
                // 1.25 + 3) / 4 = 4.5, which rounds to 5. The floor then applies. Count is never
                // below 1 because flatten rejects it.
                long unit = Math.max(floor, Math.round(((input + node.fluids()) * markup + node.fee()) / node.count()));
                Long current = prices.get(node.output());
                // Prices only ever go down, so a pass with no change is a fixpoint.
                if (current == null || unit < current) {
                    prices.put(node.output(), unit);
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
        }
        // The prices reached are still valid recipe paths, just not proven cheapest.
        CCN.LOG.debug("Recipe price solver hit the {}-pass cap without settling", maxPasses);
    }

    /** Sum over slots of the cheapest priced alternative, or -1 if any slot has no priced alternative. */
    private static long cheapestInputs(Node node, Map<Item, Long> prices) {
        long total = 0;
        for (Item[] slot : node.inputs()) {
            long best = Long.MAX_VALUE;
            for (Item candidate : slot) {
                Long price = prices.get(candidate);
                if (price != null && price < best) {
                    best = price;
                }
            }
            // Long.MAX_VALUE is the "nothing priced" sentinel for this slot.
            if (best == Long.MAX_VALUE) {
                return -1;
            }
            // A node with no item slots, which is fluid-only, totals 0 here.
            total += best;
        }
        return total;
    }

    /**
     * Price every registered filled bucket as the empty bucket plus its fluid's per-bucket price, at least 1.
     * Buckets already priced are skipped. The new prices are locked and counted as estimated.
     */
    private static void priceFilledBuckets(Map<Item, Long> prices, Set<Item> locked, Set<Item> estimated) {
        // The empty bucket must already be priced, by seed or by relax, which is why solve runs
        // this after the first relax.
        Long emptyBucket = prices.get(Items.BUCKET);
        if (emptyBucket == null) {
            return; // no empty bucket price to count fluid upward from
        }
        for (Fluid fluid : BuiltInRegistries.FLUID) {
            Item bucket = fluid.getBucket();
            // Fluids without a bucket report air. Buckets already priced from recipes or seeds
            // keep that price. A flowing fluid fills its source's bucket, which is priced from the
            // source.
            if (bucket == Items.AIR || bucket == Items.BUCKET || prices.containsKey(bucket)
                    || !fluid.defaultFluidState().isSource()) {
                continue;
            }
            ResourceLocation fluidId = BuiltInRegistries.FLUID.getKey(fluid);
            // Example: an empty bucket at 10 plus a fluid at 25 per bucket gives 35. The max keeps
            // a negative fluid price from yielding a price below 1.
            prices.put(bucket, Math.max(1L, emptyBucket + CreateRecipes.FluidPrices.perBucket(fluidId)));
            estimated.add(bucket);
            // Locking stops later relax rounds from re-deriving the bucket from a cheaper recipe.
            locked.add(bucket);
        }
    }

    /**
     * Price what {@link #relax} could not reach. Each round guesses only the roots of the still-unpriced
     * dependency graph, locks them, and relaxes again so items depending on them derive from recipes. In the
     * last round everything still unpriced is guessed.
     */
    private static void estimateInRounds(List<Node> nodes, Map<Item, Long> prices, Set<Item> locked,
            Set<Item> estimated, Function<Item, Long> heuristic) {
        // Only items that appear in some recipe are considered here. Everything else is left to
        // pass 3 in solve.
        Set<Item> universe = new HashSet<>();
        for (Node node : nodes) {
            universe.add(node.output());
            for (Item[] slot : node.inputs()) {
                Collections.addAll(universe, slot);
            }
        }

        for (int round = 0; round < MAX_ESTIMATION_ROUNDS; round++) {
            Set<Item> unpriced = new HashSet<>();
            for (Item item : universe) {
                if (!prices.containsKey(item)) {
                    unpriced.add(item);
                }
            }
            if (unpriced.isEmpty()) {
                return;
            }

            boolean capped = round == MAX_ESTIMATION_ROUNDS - 1;
            // Guessing only sink components means items that can still derive from recipes once
            // those are fixed are not guessed.
            Collection<Item> batch = capped ? unpriced : roots(nodes, prices, unpriced);
            for (Item item : batch) {
                prices.put(item, heuristic.apply(item));
                estimated.add(item);
                locked.add(item);
            }

            if (capped) {
                CCN.LOG.debug("Estimation did not settle in {} rounds; guessed the last {} items flat",
                        MAX_ESTIMATION_ROUNDS, unpriced.size());
                return;
            }
            // The newly-estimated items may free their downstream; settle that before deciding what is still open.
            relax(nodes, prices, locked);
        }
    }

    /**
     * The members of every sink strongly-connected component of the unpriced-dependency graph, i.e. groups of
     * unpriced items that wait on nothing outside themselves. Falls back to all unpriced items if none is found.
     */
    private static List<Item> roots(List<Node> nodes, Map<Item, Long> prices, Set<Item> unpriced) {
        // deps.get(v) = the unpriced items v's recipes still wait on, restricted to unpriced nodes.
        Map<Item, Set<Item>> deps = new HashMap<>();
        // Every unpriced item gets an entry, so an item with no recipe is a singleton sink with no
        // edges.
        for (Item item : unpriced) {
            deps.put(item, new LinkedHashSet<>());
        }
        for (Node node : nodes) {
            // Recipes whose output is already priced add no edges.
            Set<Item> needs = deps.get(node.output());
            if (needs == null) {
                continue;
            }
            for (Item[] slot : node.inputs()) {
                boolean free = false;
                for (Item candidate : slot) {
                    if (prices.containsKey(candidate)) {
                        free = true; // a priced alternative exists, the slot waits on nothing
                        break;
                    }
                }
                if (free) {
                    continue;
                }
                // The edges of all of an item's recipes are unioned, so it waits on every recipe
                // path that is still blocked.
                for (Item candidate : slot) {
                    if (unpriced.contains(candidate)) {
                        needs.add(candidate);
                    }
                }
            }
        }

        // Tarjan SCC, iterated explicitly rather than recursively.
        Map<Item, Integer> index = new HashMap<>();
        Map<Item, Integer> lowlink = new HashMap<>();
        Map<Item, Item> sccId = new HashMap<>();
        Set<Item> onStack = new HashSet<>();
        Deque<Item> tarjanStack = new ArrayDeque<>();
        List<Item> rootItems = new ArrayList<>();
        int next = 0;

        // HashMap order varies, but the set of sink components found does not.
        for (Item start : deps.keySet()) {
            if (index.containsKey(start)) {
                continue;
            }
            Deque<Item> work = new ArrayDeque<>();
            Deque<Iterator<Item>> edges = new ArrayDeque<>();
            work.push(start);
            edges.push(deps.get(start).iterator());
            index.put(start, next);
            lowlink.put(start, next++);
            tarjanStack.push(start);
            onStack.add(start);

            // An explicit work stack keeps deep dependency chains off the Java call stack.
            while (!work.isEmpty()) {
                Item v = work.peek();
                Iterator<Item> it = edges.peek();
                if (it.hasNext()) {
                    Item w = it.next();
                    if (!index.containsKey(w)) {
                        index.put(w, next);
                        lowlink.put(w, next++);
                        tarjanStack.push(w);
                        onStack.add(w);
                        work.push(w);
                        edges.push(deps.get(w).iterator());
                    } else if (onStack.contains(w)) {
                        // Back edge to a node still on the stack. Its index, not its lowlink,
                        // feeds v's lowlink.
                        lowlink.put(v, Math.min(lowlink.get(v), index.get(w)));
                    }
                    continue;
                }

                work.pop();
                edges.pop();
                if (!work.isEmpty()) {
                    Item parent = work.peek();
                    // v is finished, so its final lowlink propagates to the node that discovered
                    // it.
                    lowlink.put(parent, Math.min(lowlink.get(parent), lowlink.get(v)));
                }
                // Only the first-visited node of a component has lowlink equal to index.
                if (!lowlink.get(v).equals(index.get(v))) {
                    continue;
                }

                List<Item> component = new ArrayList<>();
                Item w;
                do {
                    w = tarjanStack.pop();
                    onStack.remove(w);
                    // The root item identifies the component, and isSink reads that identity.
                    sccId.put(w, v);
                    component.add(w);
                } while (w != v);

                // Tarjan completes components after everything they reach. Every dependency
                // therefore already has an sccId, and this test is exact here.
                if (isSink(component, deps, sccId, v)) {
                    rootItems.addAll(component);
                }
            }
        }
        // The fallback returns every unpriced item as one batch.
        return rootItems.isEmpty() ? List.copyOf(unpriced) : rootItems;
    }

    /** An SCC is a sink when no edge leaves it—every unpriced dependency of a member stays inside it. */
    private static boolean isSink(List<Item> component, Map<Item, Set<Item>> deps,
            Map<Item, Item> sccId, Item id) {
        for (Item member : component) {
            for (Item dep : deps.get(member)) {
                if (!id.equals(sccId.get(dep))) {
                    return false;
                }
            }
        }
        return true;
    }

    // Vanilla cooking recipe types pay a per-craft fuel fee on top of their inputs.
    private static boolean usesFuel(RecipeType<?> type) {
        return type == RecipeType.SMELTING
                || type == RecipeType.BLASTING
                || type == RecipeType.SMOKING
                || type == RecipeType.CAMPFIRE_COOKING;
    }

    private static List<Node> collect(MinecraftServer server) {
        List<Node> nodes = new ArrayList<>();
        long fuelFee = CCNConfig.SMELTING_FEE.get();
        // The fuel fee is read once and shared by every node.
        for (RecipeHolder<?> holder : server.getRecipeManager().getRecipes()) {
            Node node = flatten(holder, server, fuelFee);
            if (node != null) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    private static Node flatten(RecipeHolder<?> holder, MinecraftServer server, long fuelFee) {
        Recipe<?> recipe = holder.value();
        // Skip a recipe that fails to read rather than let it abort the whole pricer pass.
        try {
            if (isIgnoredType(recipe.getType())) {
                return null;
            }
            ItemStack result = recipe.getResultItem(server.registryAccess());
            // Count becomes a divisor in relax, so zero or negative counts are rejected.
            if (result == null || result.isEmpty() || result.getCount() <= 0) {
                return null;
            }
            // Recipes with fluid results are not priced here.
            if (CreateRecipes.hasFluidResults(recipe)) {
                return null;
            }

            List<Item[]> slots = new ArrayList<>();
            List<Ingredient> ingredients = recipe.getIngredients();
            if (ingredients != null) {
                for (Ingredient ingredient : ingredients) {
                    // Blank cells of a shaped grid are skipped without dropping the recipe.
                    if (ingredient == null || ingredient.isEmpty()) {
                        continue; // empty slot
                    }
                    // Alternatives that unify to the same item collapse to one entry, and order is
                    // kept.
                    Set<Item> alternatives = new LinkedHashSet<>();
                    for (ItemStack choice : ingredient.getItems()) {
                        if (!choice.isEmpty()) {
                            // Inputs are mapped to their unifier target.
                            alternatives.add(AlmostUnified.target(choice.getItem()));
                        }
                    }
                    if (alternatives.isEmpty()) {
                        return null; // unpriceable slot breaks the recipe
                    }
                    slots.add(alternatives.toArray(Item[]::new));
                }
            }

            long fluids = CreateRecipes.fluidInputCost(recipe);
            // A recipe with no item or fluid input would price its output at the fee or the floor.
            if (slots.isEmpty() && fluids <= 0) {
                return null; // nothing costs anything
            }
            long fee = usesFuel(recipe.getType()) ? fuelFee : 0;
            // The output is unified too, so derived prices land on canonical items.
            return new Node(AlmostUnified.target(result.getItem()), result.getCount(),
                    slots.toArray(Item[][]::new), fluids, fee);
        } catch (Throwable t) {
            CCN.LOG.debug("Skipping unreadable recipe {}", holder.id(), t);
            return null;
        }
    }

    /** True if {@code type} is excluded by the ignored recipe types config. */
    private static boolean isIgnoredType(RecipeType<?> type) {
        List<? extends String> ignored = CCNConfig.IGNORED_RECIPE_TYPES.get();
        if (ignored.isEmpty()) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.RECIPE_TYPE.getKey(type);
        // Entries are matched against the full id string, as in "minecraft:smelting".
        return id != null && ignored.contains(id.toString());
    }
}
