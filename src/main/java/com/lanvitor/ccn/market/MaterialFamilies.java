package com.lanvitor.ccn.market;

import com.lanvitor.ccn.CCN;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * Keeps price relationships between items of the same material. Items are
 * grouped by the material part of their {@code c:<form>/<material>} tags; the
 * most trusted price in a group defines the family value (per ingot-equivalent),
 * and every less trusted member is re-priced to value × its form's ratio.
 */
public final class MaterialFamilies {

    /** Base-item forms per material, with the family ingot ratio of each. */
    private static final Map<String, Double> FORMS = Map.ofEntries(
            Map.entry("nuggets", 1.0 / 9), Map.entry("tiny_dusts", 1.0 / 9),
            Map.entry("ingots", 1.0), Map.entry("gems", 1.0),
            Map.entry("dusts", 1.0), Map.entry("dirty_dusts", 1.0),
            Map.entry("clumps", 1.0), Map.entry("shards", 1.0),
            Map.entry("crystals", 1.0), Map.entry("plates", 1.0),
            Map.entry("sheets", 1.0), Map.entry("raw_materials", 1.0),
            Map.entry("storage_blocks", 9.0), Map.entry("raw_blocks", 9.0));

    /** How much an item's price should be trusted as a family prototype. */
    public enum Confidence { GUESS, GENERIC, DERIVED, SPECIFIC }

    public record Report(int families, int adjusted) {}

    private MaterialFamilies() {}

    private record Member(Item item, String form, double ratio) {}

    /** Adjusts {@code prices} in place; the three sets carry the caller's
     *  provenance bookkeeping (which items have specific quotes / generic /
     *  estimated prices). Returns a report for the pipeline summary. */
    public static Report unify(Map<Item, Long> prices, Set<Item> specific,
                               Set<Item> generic, Set<Item> estimated) {
        // Grouping is rebuilt from the item tag registry on every call, so it reflects whatever
        // tags are currently bound.
        Map<String, List<Member>> families = collect();
        int used = 0;
        int changed = 0;
        List<String> examples = new ArrayList<>();

        for (Map.Entry<String, List<Member>> family : families.entrySet()) {
            List<Member> members = family.getValue();

            // Prototype selection: the highest-confidence price defines the
            // family. Equal-confidence disagreements resolve to the cheaper.
            Confidence best = null;
            // Starts at the maximum so the first equal-confidence minimum always replaces it.
            double value = Double.MAX_VALUE;
            for (Member m : members) {
                Long price = prices.get(m.item());
                if (price == null || price <= 0) continue;
                Confidence c = confidenceOf(m.item(), specific, generic, estimated);
                // The first priced member always wins, because there is no previous best to
                // compare against.
                int cmp = (best == null) ? 1 : c.compareTo(best);
                if (cmp > 0) {
                    best = c;
                    // Normalised per ingot-equivalent. For example, a storage block priced 900
                    // gives a value of 900 / 9 = 100.
                    value = price / m.ratio;
                } else if (cmp == 0) {
                    // Compared per ingot, so a 900 block and a 90 ingot settle on 90, not 900.
                    value = Math.min(value, price / m.ratio);
                }
            }
            // Guesses are not worth propagating.
            if (best == null || best == Confidence.GUESS) continue;
            used++;

            for (Member m : members) {
                Confidence own = confidenceOf(m.item(), specific, generic, estimated);
                // Members at or above the prototype's confidence keep their own price, including
                // the prototype itself. Unpriced members are always lower, so they get a price
                // here.
                if (own.compareTo(best) >= 0) continue;          // not lower priority
                // For example, a value of 100 gives a nugget round(100 / 9) = 11. The floor of 1
                // stops a very cheap family from pricing small forms at 0.
                long target = Math.max(1, Math.round(value * m.ratio));
                Long current = prices.get(m.item());
                if (current != null && current == target) continue;
                prices.put(m.item(), target);
                changed++;
                // Only increases of more than three times an existing price are logged, up to
                // eight of them.
                if (examples.size() < 8 && current != null && current * 3 < target) {
                    examples.add(BuiltInRegistries.ITEM.getKey(m.item()) + " "
                            + current + "->" + target);
                }
            }
        }

        CCN.LOG.info("Material families: {} materials priced consistently, {} items brought into line{}",
                used, changed,
                examples.isEmpty() ? "" : " (e.g. " + String.join(", ", examples) + ")");
        return new Report(used, changed);
    }

    /**
     * Checked in this order, so an item in several sets takes the first match. Items in no set
     * count as DERIVED, which ranks above GENERIC.
     */
    private static Confidence confidenceOf(Item item, Set<Item> specific,
                                           Set<Item> generic, Set<Item> estimated) {
        if (specific.contains(item)) return Confidence.SPECIFIC;
        if (generic.contains(item)) return Confidence.GENERIC;
        if (estimated.contains(item)) return Confidence.GUESS;
        return Confidence.DERIVED;
    }

    /** material → members, for every {@code c:<form>/<material>} tag of a
     *  known form. */
    private static Map<String, List<Member>> collect() {
        Map<String, List<Member>> out = new HashMap<>();
        BuiltInRegistries.ITEM.getTags().forEach(pair -> {
            TagKey<Item> key = pair.getFirst();
            ResourceLocation id = key.location();
            if (!"c".equals(id.getNamespace())) return;
            int slash = id.getPath().indexOf('/');
            // Skips paths with no slash, a leading slash, or nothing after the slash.
            if (slash <= 0 || slash + 1 >= id.getPath().length()) return;
            String form = id.getPath().substring(0, slash);
            Double ratio = FORMS.get(form);
            if (ratio == null) return;
            // Everything after the first slash is the material, even if it contains further
            // slashes.
            String material = id.getPath().substring(slash + 1);
            List<Member> members = out.computeIfAbsent(material, k -> new ArrayList<>());
            // An item tagged under two forms of one material is added once per tag.
            pair.getSecond().forEach(h -> members.add(new Member(h.value(), form, ratio)));
        });
        return out;
    }
}
