// Stand-in for the host (JEI): mezz.jei.api.recipe.IFocus, an ingredient being looked up, as an input or an output.
package mezz.jei.api.recipe;

import mezz.jei.api.ingredients.IIngredientType;

public interface IFocus<V> {
    RecipeIngredientRole getRole();

    IIngredientType<V> getType();

    V getValue();
}
