// Stand-in for the host (Minecraft): net.minecraft.world.item.TooltipFlag, whether a tooltip shows advanced details.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
