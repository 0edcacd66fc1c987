// Stand-in for Minecraft's ShapelessRecipe: a crafting recipe whose ingredients go anywhere in the grid.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class ShapelessRecipe extends ShapedRecipe {
    public ShapelessRecipe(NonNullList<Ingredient> ingredients, ItemStack result) {
        super(ingredients, result);
    }
}
