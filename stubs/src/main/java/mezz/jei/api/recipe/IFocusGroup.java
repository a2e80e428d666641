// Stand-in for the host (JEI): mezz.jei.api.recipe.IFocusGroup, the foci a recipe is being shown for.
package mezz.jei.api.recipe;

import java.util.List;

public interface IFocusGroup {
    List<IFocus<?>> getAllFocuses();
}
