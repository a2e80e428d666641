// Stand-in for the host (Minecraft): net.minecraft.client.color.block.BlockColors, per-block tint providers.
package net.minecraft.client.color.block;

/** No block model of the stand-in is tinted, so there are no providers to hold. */
public class BlockColors {
    public BlockColors() {
    }
}
