// Stand-in for the host (Minecraft): net.minecraft.world.level.block.state.properties.DoubleBlockHalf, the lower or upper half of a two-block-tall block.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER,
    LOWER
}
