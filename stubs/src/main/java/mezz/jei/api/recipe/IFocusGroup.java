// Stand-in for the host (JEI): mezz.jei.api.recipe.IFocusGroup, the foci a recipe is being shown for.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
