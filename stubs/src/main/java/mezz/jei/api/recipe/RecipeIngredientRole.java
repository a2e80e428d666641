// Stand-in for the host (JEI): mezz.jei.api.recipe.RecipeIngredientRole, what an ingredient is to a recipe.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT,
    OUTPUT
}
