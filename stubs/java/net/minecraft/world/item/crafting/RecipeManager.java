// Stand-in for Minecraft's RecipeManager: the recipes of the loaded data packs, read from
// data/<ns>/recipe/*.json (crafting_shaped, crafting_shapeless, smelting, blasting, smoking, campfire_cooking).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads fewer recipes than Minecraft's RecipeManager. Any type outside these six is dropped
 * without a log entry, where the game would report it as a parsing error, and no NeoForge load
 * conditions are checked. A shaped pattern is flattened into one list of cells, with no width or
 * height kept and no check that rows match in length or that every key is used.
 */
public class RecipeManager {
    private static final Logger LOG = LoggerFactory.getLogger(RecipeManager.class);
    private List<RecipeHolder<?>> recipes = List.of();

    public Collection<RecipeHolder<?>> getRecipes() { return recipes; }

    public void apply(Map<ResourceLocation, JsonElement> files) {
        List<RecipeHolder<?>> out = new ArrayList<>();
        files.forEach((id, json) -> {
            try {
                Recipe<?> recipe = read(json.getAsJsonObject());
                if (recipe != null) out.add(new RecipeHolder<>(id, recipe));
            } catch (RuntimeException e) {
                LOG.error("Parsing error loading recipe {}: {}", id, e.toString());
            }
        });
        recipes = List.copyOf(out);
        LOG.info("Loaded {} recipes", recipes.size());
    }

    private static Recipe<?> read(JsonObject json) {
        String type = ResourceLocation.parse(json.get("type").getAsString()).toString();
        ItemStack result = result(json.get("result"));
        return switch (type) {
            case "minecraft:crafting_shaped" -> new ShapedRecipe(shaped(json), result);
            case "minecraft:crafting_shapeless" -> {
                NonNullList<Ingredient> list = NonNullList.create();
                json.getAsJsonArray("ingredients").forEach(e -> list.add(ingredient(e)));
                yield new ShapelessRecipe(list, result);
            }
            case "minecraft:smelting" -> new AbstractCookingRecipe(RecipeType.SMELTING, ingredient(json.get("ingredient")), result);
            case "minecraft:blasting" -> new AbstractCookingRecipe(RecipeType.BLASTING, ingredient(json.get("ingredient")), result);
            case "minecraft:smoking" -> new AbstractCookingRecipe(RecipeType.SMOKING, ingredient(json.get("ingredient")), result);
            case "minecraft:campfire_cooking" ->
                    new AbstractCookingRecipe(RecipeType.CAMPFIRE_COOKING, ingredient(json.get("ingredient")), result);
            default -> null; // a recipe kind of a mod that is not installed
        };
    }

    private static NonNullList<Ingredient> shaped(JsonObject json) {
        JsonObject key = json.getAsJsonObject("key");
        NonNullList<Ingredient> cells = NonNullList.create();
        for (JsonElement row : json.getAsJsonArray("pattern")) {
            for (char c : row.getAsString().toCharArray()) {
                cells.add(c == ' ' ? Ingredient.EMPTY : ingredient(key.get(String.valueOf(c))));
            }
        }
        return cells;
    }

    private static Ingredient ingredient(JsonElement json) {
        List<Item> items = new ArrayList<>();
        List<TagKey<Item>> tags = new ArrayList<>();
        for (JsonElement e : json.isJsonArray() ? json.getAsJsonArray().asList() : List.of(json)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("tag")) {
                tags.add(TagKey.create(Registries.ITEM, ResourceLocation.parse(o.get("tag").getAsString())));
            } else {
                items.add(BuiltInRegistries.ITEM.get(ResourceLocation.parse(o.get("item").getAsString())));
            }
        }
        return Ingredient.of(items, tags);
    }

    private static ItemStack result(JsonElement json) {
        if (json.isJsonPrimitive()) return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(json.getAsString())));
        JsonObject o = json.getAsJsonObject();
        int count = o.has("count") ? o.get("count").getAsInt() : 1;
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(o.get("id").getAsString())), count);
    }
}
