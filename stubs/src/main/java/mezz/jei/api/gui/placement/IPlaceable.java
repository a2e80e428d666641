// Stand-in for the host (JEI): mezz.jei.api.gui.placement.IPlaceable, a widget that can be placed in a recipe's area.
package mezz.jei.api.gui.placement;

public interface IPlaceable<THIS extends IPlaceable<THIS>> {
    /** Position relative to the recipe's top left corner. */
    THIS setPosition(int x, int y);
}
