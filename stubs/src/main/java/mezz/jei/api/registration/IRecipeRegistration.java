// Stand-in for the host (JEI): mezz.jei.api.registration.IRecipeRegistration, where plugins add recipes and ingredient info pages.
package mezz.jei.api.registration;

import java.util.List;

import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public interface IRecipeRegistration {
    <T> void addRecipes(IRecipeType<T> recipeType, List<T> recipes);

    /** An information page for the item, with these lines. */
    void addIngredientInfo(ItemLike ingredient, Component... descriptionComponents);
}
