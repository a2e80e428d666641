// Stand-in for the host (Minecraft): net.minecraft.client.renderer.block.dispatch.BlockStateModel, the baked model of one block state.
package net.minecraft.client.renderer.block.dispatch;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class BlockStateModel {
    private final List<BakedQuad> quads;

    public BlockStateModel(final List<BakedQuad> quads) {
        this.quads = List.copyOf(quads);
    }

    /** Each quad faces (and is culled toward) its direction. */
    public List<BakedQuad> quads() {
        return quads;
    }

    /** A full unit cube: one quad per face, all in the given layer. */
    public static BlockStateModel cube(final ChunkSectionLayer layer) {
        final BakedQuad.MaterialInfo material = new BakedQuad.MaterialInfo(layer);
        final List<BakedQuad> faces = new ArrayList<>();
        for (final Direction face : Direction.values()) {
            faces.add(new BakedQuad(cubeFace(face), face, material));
        }
        return new BlockStateModel(faces);
    }

    /** The four corners of a unit cube's face, counter-clockwise seen from outside. */
    private static List<Vector3fc> cubeFace(final Direction face) {
        final int axis = face.getAxis().ordinal();     // X, Y, Z
        final float level = face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1f : 0f;
        final int u = (axis + 1) % 3;
        final int v = (axis + 2) % 3;
        final float[][] corners = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
        final List<Vector3fc> out = new ArrayList<>(4);
        for (int i = 0; i < 4; i++) {
            // Positive faces wind one way, negative faces the other, so both face outward.
            final float[] c = corners[level > 0 ? i : 3 - i];
            final float[] xyz = new float[3];
            xyz[axis] = level;
            xyz[u] = c[0];
            xyz[v] = c[1];
            out.add(new Vector3f(xyz[0], xyz[1], xyz[2]));
        }
        return out;
    }
}
