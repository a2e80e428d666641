// Stand-in for the host (Minecraft): net.minecraft.world.phys.shapes.VoxelShape, kept as a plain list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    /** The boxes, in block-local coordinates. */
    public List<AABB> toAabbs() {
        return boxes;
    }

    /**
     * Casts the segment from {@code from} to {@code to} (world coordinates) at this shape placed at {@code pos}.
     * Returns the nearest face hit, an "inside" hit when the ray starts within a part, or null on a miss.
     */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        if (boxes.isEmpty()) return null;
        Vec3 ray = to.subtract(from);
        if (ray.lengthSqr() < 1.0E-7D) return null;
        Vec3 start = from.add(ray.scale(0.001D));
        Vec3 local = start.subtract(Vec3.atLowerCornerOf(pos));
        for (AABB b : boxes) {
            if (b.contains(local)) return new BlockHitResult(start, nearest(ray).getOpposite(), pos, true);
        }
        return AABB.clip(boxes, from, to, pos);
    }

    private static Direction nearest(Vec3 v) {
        Direction best = Direction.NORTH;
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : Direction.values()) {
            double dot = v.x * d.getStepX() + v.y * d.getStepY() + v.z * d.getStepZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
