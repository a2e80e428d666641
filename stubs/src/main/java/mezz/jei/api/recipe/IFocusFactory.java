// Stand-in for the host (JEI): mezz.jei.api.recipe.IFocusFactory, makes foci.
package mezz.jei.api.recipe;

import mezz.jei.api.ingredients.IIngredientType;

public interface IFocusFactory {
    <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> type, V value);
}
