// Stand-in for the host (JEI): mezz.jei.api.gui.drawable.IDrawable, something JEI can draw (icons, backgrounds).
package mezz.jei.api.gui.drawable;

/** Nothing is drawn here, so a drawable has no members the mod uses. */
public interface IDrawable {
}
