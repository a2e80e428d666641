// Stand-in for the host (JEI): mezz.jei.api.gui.drawable.IDrawable, something JEI can draw (icons, backgrounds).
package mezz.jei.api.gui.drawable;

public interface IDrawable {
    int getWidth();

    int getHeight();
}
