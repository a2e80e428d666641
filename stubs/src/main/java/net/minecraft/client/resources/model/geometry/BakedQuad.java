// Stand-in for the host (Minecraft): net.minecraft.client.resources.model.geometry.BakedQuad, one face of a baked block model.
package net.minecraft.client.resources.model.geometry;

import java.util.List;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.core.Direction;

import org.joml.Vector3fc;

/** Four corners in block space (0..1), the way the face looks, and its material. */
public record BakedQuad(List<Vector3fc> vertices, Direction direction, MaterialInfo materialInfo) {
    public BakedQuad {
        if (vertices.size() != 4) {
            throw new IllegalArgumentException("a quad has four vertices, got " + vertices.size());
        }
        vertices = List.copyOf(vertices);
    }

    public record MaterialInfo(ChunkSectionLayer layer) {
    }
}
