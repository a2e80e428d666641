// Stand-in for the host (Minecraft): net.minecraft.client.KeyMapping, a game action bound to a key: held or not, and the presses not yet handled.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name) {
        this.name = name;
    }

    /** Plumbing: the key's name in Options (e.g. "jump"). */
    public String getName() {
        return name;
    }

    public boolean isDown() {
        return down;
    }

    /** Presses or releases the key; each press also queues a click. */
    public void setDown(boolean down) {
        if (down && !this.down) {
            clickCount++;
        }
        this.down = down;
    }

    /** Takes one queued press; false when none is left. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }
}
