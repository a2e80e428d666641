// Stand-in for the host (Minecraft): net.minecraft.client.input.KeyEvent, a key pressed while a screen is open.
package net.minecraft.client.input;

/** {@code key} is the keyboard's key code (256 Escape, 259 Backspace, as the host's window reports them). */
public record KeyEvent(int key) {
    public static final int ESCAPE = 256;
    public static final int BACKSPACE = 259;
}
