// Stand-in for the host (Minecraft): net.minecraft.world.phys.shapes.Shapes, makers of box-list shapes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    /** A one-box shape in block units (0..1); a box without volume gives the empty shape. */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return create(new AABB(x1, y1, z1, x2, y2, z2));
    }

    public static VoxelShape create(AABB box) {
        if (box.getXsize() <= 0 || box.getYsize() <= 0 || box.getZsize() <= 0) return EMPTY;
        return new VoxelShape(List.of(box));
    }

    /** The union of the shapes, kept as all their boxes. */
    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<AABB> boxes = new ArrayList<>(first.toAabbs());
        for (VoxelShape other : others) boxes.addAll(other.toAabbs());
        return new VoxelShape(boxes);
    }

    /**
     * The shape of a block modelled facing NORTH, turned about the block's vertical centre line to each
     * horizontal facing.
     */
    public static Map<Direction, VoxelShape> rotateHorizontal(VoxelShape north) {
        Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            List<AABB> boxes = new ArrayList<>();
            for (AABB b : north.toAabbs()) boxes.add(turn(b, facing));
            shapes.put(facing, new VoxelShape(boxes));
        }
        return shapes;
    }

    // Clockwise quarter turns seen from above map (x, z) to (1 - z, x).
    private static AABB turn(AABB b, Direction facing) {
        return switch (facing) {
            case EAST -> new AABB(1 - b.minZ, b.minY, b.minX, 1 - b.maxZ, b.maxY, b.maxX);
            case SOUTH -> new AABB(1 - b.minX, b.minY, 1 - b.minZ, 1 - b.maxX, b.maxY, 1 - b.maxZ);
            case WEST -> new AABB(b.minZ, b.minY, 1 - b.minX, b.maxZ, b.maxY, 1 - b.maxX);
            default -> b;
        };
    }
}
