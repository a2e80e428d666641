// Stand-in for the host (Minecraft): net.minecraft.world.inventory.ClickType, what a click on a menu's slot does (only the shift-click is handled here).
package net.minecraft.world.inventory;

public enum ClickType {
    QUICK_MOVE
}
