// Stand-in for the host (JEI): mezz.jei.api.helpers.IJeiHelpers, JEI's helpers for plugins.
package mezz.jei.api.helpers;

import mezz.jei.api.recipe.IFocusFactory;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();

    IFocusFactory getFocusFactory();
}
