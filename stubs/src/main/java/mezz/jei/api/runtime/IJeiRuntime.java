// Stand-in for the host (JEI): mezz.jei.api.runtime.IJeiRuntime, the running JEI handed to plugins.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;

public interface IJeiRuntime {
    IRecipesGui getRecipesGui();

    IJeiHelpers getJeiHelpers();
}
