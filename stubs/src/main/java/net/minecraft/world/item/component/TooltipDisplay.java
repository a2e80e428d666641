// Stand-in for the host (Minecraft): net.minecraft.world.item.component.TooltipDisplay, which tooltip parts are shown.
package net.minecraft.world.item.component;

public final class TooltipDisplay {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay();

    private TooltipDisplay() {
    }
}
