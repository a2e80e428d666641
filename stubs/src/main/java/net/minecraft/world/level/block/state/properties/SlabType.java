// Stand-in for the host (Minecraft): net.minecraft.world.level.block.state.properties.SlabType, which half of a block space a slab fills.
package net.minecraft.world.level.block.state.properties;

public enum SlabType {
    TOP,
    BOTTOM,
    DOUBLE
}
