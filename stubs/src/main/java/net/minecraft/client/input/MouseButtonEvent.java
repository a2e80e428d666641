// Stand-in for the host (Minecraft): net.minecraft.client.input.MouseButtonEvent, a mouse button pressed or released at a point of the screen.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() {
        return buttonInfo.button();
    }

    /** Shift was held (modifier bit 1). */
    public boolean hasShiftDown() {
        return (buttonInfo.modifiers() & 1) != 0;
    }
}
