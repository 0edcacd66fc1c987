// Stand-in for Minecraft's RecipeType: the registered kinds of recipe.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public interface RecipeType<T extends Recipe<?>> {
    /**
     * Vanilla types crafting as RecipeType<CraftingRecipe>; this stub widens it to any Recipe.
     */
    RecipeType<Recipe<?>> CRAFTING = register("crafting");
    RecipeType<AbstractCookingRecipe> SMELTING = register("smelting");
    RecipeType<AbstractCookingRecipe> BLASTING = register("blasting");
    RecipeType<AbstractCookingRecipe> SMOKING = register("smoking");
    RecipeType<AbstractCookingRecipe> CAMPFIRE_COOKING = register("campfire_cooking");

    static <T extends Recipe<?>> RecipeType<T> register(String name) {
        return simple(ResourceLocation.withDefaultNamespace(name));
    }

    static <T extends Recipe<?>> RecipeType<T> simple(ResourceLocation id) {
        RecipeType<T> type = new RecipeType<>() {
            @Override
            public String toString() { return id.toString(); }
        };
        return Registry.register(BuiltInRegistries.RECIPE_TYPE, id, type);
    }
}
