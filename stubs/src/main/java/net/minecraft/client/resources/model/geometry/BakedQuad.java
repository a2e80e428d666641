// Stand-in for the host (Minecraft): net.minecraft.client.resources.model.geometry.BakedQuad, one face of a baked block model.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.core.Direction;

/** The way the face looks, and its material (nothing is drawn, so it has no corners). */
public record BakedQuad(Direction direction, MaterialInfo materialInfo) {
    public record MaterialInfo(ChunkSectionLayer layer) {
    }
}
