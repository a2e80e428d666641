// Stand-in for the host (JEI): mezz.jei.api.runtime.IRecipesGui, the recipes screen a plugin can open.
package mezz.jei.api.runtime;

import java.util.List;

import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.types.IRecipeType;

public interface IRecipesGui {
    /** The recipes that have the focused ingredient in the focused role. */
    <V> void show(IFocus<V> focus);

    /** All recipes of these types. */
    void showTypes(List<IRecipeType<?>> recipeTypes);
}
