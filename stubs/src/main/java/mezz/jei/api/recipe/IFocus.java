// Stand-in for the host (JEI): mezz.jei.api.recipe.IFocus, an ingredient being looked up, as an input or an output.
package mezz.jei.api.recipe;

public interface IFocus<V> {
    RecipeIngredientRole getRole();

    V getValue();
}
