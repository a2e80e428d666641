// Stand-in for the host (Minecraft): net.minecraft.client.renderer.chunk.ChunkSectionLayer, the layers block geometry is sorted into.
package net.minecraft.client.renderer.chunk;

public enum ChunkSectionLayer {
    SOLID,
    CUTOUT,
    TRANSLUCENT
}
