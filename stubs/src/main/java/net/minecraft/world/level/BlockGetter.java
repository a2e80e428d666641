// Stand-in for the host (Minecraft): net.minecraft.world.level.BlockGetter, read access to blocks, with the ray cast.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public interface BlockGetter extends LevelHeightAccessor {
    @Nullable BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(final BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * Walks the blocks the segment from..to passes through, in order, and returns the first hit on
     * the shape the context picks; a miss reports the end point.
     */
    default BlockHitResult clip(final ClipContext context) {
        final Vec3 from = context.getFrom();
        final Vec3 to = context.getTo();
        final double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        final int endX = (int) Math.floor(to.x), endY = (int) Math.floor(to.y), endZ = (int) Math.floor(to.z);
        final int stepX = dx > 0 ? 1 : -1, stepY = dy > 0 ? 1 : -1, stepZ = dz > 0 ? 1 : -1;
        // Ray parameter t (0..1) at which the ray crosses the next cell boundary on each axis.
        final double tDeltaX = dx == 0 ? Double.MAX_VALUE : Math.abs(1 / dx);
        final double tDeltaY = dy == 0 ? Double.MAX_VALUE : Math.abs(1 / dy);
        final double tDeltaZ = dz == 0 ? Double.MAX_VALUE : Math.abs(1 / dz);
        double tMaxX = dx == 0 ? Double.MAX_VALUE : ((dx > 0 ? x + 1 - from.x : from.x - x) * tDeltaX);
        double tMaxY = dy == 0 ? Double.MAX_VALUE : ((dy > 0 ? y + 1 - from.y : from.y - y) * tDeltaY);
        double tMaxZ = dz == 0 ? Double.MAX_VALUE : ((dz > 0 ? z + 1 - from.z : from.z - z) * tDeltaZ);
        final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The walk is bounded by the number of cells between the ends.
        final int cells = Math.abs(endX - x) + Math.abs(endY - y) + Math.abs(endZ - z) + 1;
        for (int i = 0; i < cells; i++) {
            cursor.set(x, y, z);
            final BlockHitResult hit = clipBlock(context, cursor.immutable(), from, dx, dy, dz);
            if (hit != null) return hit;
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY < tMaxZ) {
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        return BlockHitResult.miss(to, facing(-dx, -dy, -dz), BlockPos.containing(to.x, to.y, to.z));
    }

    /** The nearest hit of the ray on the shape of the block at pos, or null. */
    private @Nullable BlockHitResult clipBlock(final ClipContext context, final BlockPos pos, final Vec3 from,
                                               final double dx, final double dy, final double dz) {
        final VoxelShape shape = context.getBlockShape(getBlockState(pos), this, pos);
        for (final AABB local : shape.toAabbs()) {
            final AABB box = local.move(pos.getX(), pos.getY(), pos.getZ());
            if (from.x > box.minX && from.x < box.maxX && from.y > box.minY && from.y < box.maxY
                    && from.z > box.minZ && from.z < box.maxZ) {
                // Starting inside a box: the hit is the start itself.
                return new BlockHitResult(from, facing(-dx, -dy, -dz), pos, true);
            }
        }
        return AABB.clip(shape.toAabbs(), from, context.getTo(), pos);
    }

    /** The direction of the largest component of a vector. */
    private static Direction facing(final double x, final double y, final double z) {
        final double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x > 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return y > 0 ? Direction.UP : Direction.DOWN;
        return z > 0 ? Direction.SOUTH : Direction.NORTH;
    }
}
