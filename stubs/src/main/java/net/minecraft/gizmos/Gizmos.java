// Stand-in for the host (Minecraft): net.minecraft.gizmos.Gizmos, debug shapes and labels drawn in the world, gathered by the collector in use.
package net.minecraft.gizmos;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class Gizmos {
    /** Where submitted gizmos go; with none in use they are dropped. */
    private static @Nullable List<GizmoProperties> collector;

    private Gizmos() {
    }

    /** Plumbing: gizmos go into {@code into} until the returned collection closes. */
    public static TemporaryCollection withCollector(List<GizmoProperties> into) {
        TemporaryCollection collection = new TemporaryCollection(collector);
        collector = into;
        return collection;
    }

    /** The block's cube grown by {@code inflate} on every side. */
    public static GizmoProperties cuboid(BlockPos pos, float inflate, GizmoStyle style) {
        return submit("box at " + pos.toShortString());
    }

    /** A label facing the viewer above the block; {@code line} stacks labels upward. */
    public static GizmoProperties billboardTextOverBlock(String text, BlockPos pos, int line, int color, float scale) {
        return submit("text \"" + text + "\" over " + pos.toShortString());
    }

    public static GizmoProperties line(Vec3 from, Vec3 to, int color, float width) {
        return submit("line " + from + " -> " + to);
    }

    private static GizmoProperties submit(String description) {
        GizmoProperties gizmo = new GizmoProperties(description);
        if (collector != null) {
            collector.add(gizmo);
        }
        return gizmo;
    }

    /** Ends its collection: the collector in use before it is back. */
    public static final class TemporaryCollection implements AutoCloseable {
        private final @Nullable List<GizmoProperties> previous;

        private TemporaryCollection(@Nullable List<GizmoProperties> previous) {
            this.previous = previous;
        }

        @Override
        public void close() {
            collector = previous;
        }
    }
}
