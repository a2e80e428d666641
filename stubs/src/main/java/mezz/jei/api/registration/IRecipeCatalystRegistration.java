// Stand-in for the host (JEI): mezz.jei.api.registration.IRecipeCatalystRegistration, where plugins name the blocks/items that craft a recipe type.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.world.level.ItemLike;

public interface IRecipeCatalystRegistration {
    void addCraftingStation(IRecipeType<?> recipeType, ItemLike... ingredients);
}
