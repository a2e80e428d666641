// Stand-in for the host (Minecraft): net.minecraft.client.MouseHandler, the pointer's place and the wheel.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Inventory;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** The window's pointer callback: the pointer is now at (x, y) in GUI pixels. */
    public void onMove(long window, double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }

    /**
     * The window's wheel callback (one notch is 1.0; positive is away from the user): an open screen
     * gets it, otherwise it moves the hotbar selection, up going left.
     */
    public void onScroll(long window, double xOffset, double yOffset) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            screen.mouseScrolled(xpos, ypos, xOffset, yOffset);
        } else if (minecraft.player != null && yOffset != 0.0) {
            Inventory inventory = minecraft.player.getInventory();
            inventory.setSelectedSlot(Math.floorMod(inventory.getSelectedSlot() - (int) Math.signum(yOffset), 9));
        }
    }
}
