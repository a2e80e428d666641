// Stand-in for the host (JEI): mezz.jei.api.gui.widgets.IRecipeExtrasBuilder, adds widgets (arrows, text) to one recipe's layout.
package mezz.jei.api.gui.widgets;

import mezz.jei.api.gui.placement.IPlaceable;

import net.minecraft.network.chat.Component;

public interface IRecipeExtrasBuilder {
    /** An arrow that fills over the given number of ticks. */
    IPlaceable<?> addAnimatedRecipeArrowWidget(int ticksPerCycle);

    /** Text wrapped to the given area. */
    ITextWidget addText(Component text, int maxWidth, int maxHeight);
}
