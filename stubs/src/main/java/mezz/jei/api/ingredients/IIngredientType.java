// Stand-in for the host (JEI): mezz.jei.api.ingredients.IIngredientType, a kind of ingredient (item stacks, fluids, ...).
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
}
