// Stand-in for the host (JEI): mezz.jei.api.gui.widgets.ITextWidget, wrapped text shown in a recipe.
package mezz.jei.api.gui.widgets;

import mezz.jei.api.gui.placement.IPlaceable;

public interface ITextWidget extends IPlaceable<ITextWidget> {
    /** ARGB text colour. */
    ITextWidget setColor(int color);
}
