// Stand-in for the host (Minecraft): net.minecraft.world.phys.AABB, an immutable axis-aligned box.
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class AABB {
    private static final double EPSILON = 1.0E-7D;

    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    /** The corners may come in any order. */
    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public AABB(BlockPos pos) {
        this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    public AABB(Vec3 a, Vec3 b) {
        this(a.x, a.y, a.z, b.x, b.y, b.z);
    }

    public double getXsize() {
        return maxX - minX;
    }

    public double getYsize() {
        return maxY - minY;
    }

    public double getZsize() {
        return maxZ - minZ;
    }

    /** The mean edge length. */
    public double getSize() {
        return (getXsize() + getYsize() + getZsize()) / 3.0D;
    }

    public Vec3 getCenter() {
        return new Vec3((minX + maxX) / 2.0D, (minY + maxY) / 2.0D, (minZ + maxZ) / 2.0D);
    }

    public AABB inflate(double x, double y, double z) {
        return new AABB(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z);
    }

    public AABB inflate(double amount) {
        return inflate(amount, amount, amount);
    }

    public AABB deflate(double x, double y, double z) {
        return inflate(-x, -y, -z);
    }

    public AABB deflate(double amount) {
        return inflate(-amount);
    }

    /** Stretches the box in the direction of the given vector (the other side stays). */
    public AABB expandTowards(double x, double y, double z) {
        return new AABB(minX + Math.min(0, x), minY + Math.min(0, y), minZ + Math.min(0, z),
                maxX + Math.max(0, x), maxY + Math.max(0, y), maxZ + Math.max(0, z));
    }

    public AABB expandTowards(Vec3 v) {
        return expandTowards(v.x, v.y, v.z);
    }

    public AABB move(double x, double y, double z) {
        return new AABB(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z);
    }

    public AABB move(Vec3 v) {
        return move(v.x, v.y, v.z);
    }

    /** True when the boxes overlap with some volume; touching faces do not count. */
    public boolean intersects(AABB o) {
        return intersects(o.minX, o.minY, o.minZ, o.maxX, o.maxY, o.maxZ);
    }

    public boolean intersects(double x1, double y1, double z1, double x2, double y2, double z2) {
        return minX < x2 && maxX > x1 && minY < y2 && maxY > y1 && minZ < z2 && maxZ > z1;
    }

    /** Minimum corner inclusive, maximum corner exclusive. */
    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    public boolean contains(Vec3 v) {
        return contains(v.x, v.y, v.z);
    }

    public double distanceToSqr(Vec3 v) {
        double dx = Math.max(Math.max(minX - v.x, v.x - maxX), 0.0D);
        double dy = Math.max(Math.max(minY - v.y, v.y - maxY), 0.0D);
        double dz = Math.max(Math.max(minZ - v.z, v.z - maxZ), 0.0D);
        return dx * dx + dy * dy + dz * dz;
    }

    /** Squared gap between two boxes, 0 when they touch or overlap. */
    public double distanceToSqr(AABB o) {
        double dx = Math.max(Math.max(minX - o.maxX, o.minX - maxX), 0.0D);
        double dy = Math.max(Math.max(minY - o.maxY, o.minY - maxY), 0.0D);
        double dz = Math.max(Math.max(minZ - o.maxZ, o.minZ - maxZ), 0.0D);
        return dx * dx + dy * dy + dz * dz;
    }

    /** Where the segment from {@code from} to {@code to} enters the box; empty when it never enters (or starts inside). */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        Entry hit = enter(from, to);
        return hit == null ? Optional.empty() : Optional.of(hit.point);
    }

    /**
     * The nearest entry of the segment into any of {@code boxes} (block-local, placed at {@code pos}), as a hit on
     * {@code pos}; null when the segment enters none.
     */
    public static BlockHitResult clip(Iterable<AABB> boxes, Vec3 from, Vec3 to, BlockPos pos) {
        Entry best = null;
        for (AABB box : boxes) {
            Entry e = box.move(pos.getX(), pos.getY(), pos.getZ()).enter(from, to);
            if (e != null && (best == null || e.t < best.t)) best = e;
        }
        return best == null ? null : new BlockHitResult(best.point, best.face, pos, false);
    }

    /** The first face the segment crosses into this box at, with the fraction along the segment, or null. */
    private Entry enter(Vec3 from, Vec3 to) {
        Vec3 delta = to.subtract(from);
        Entry best = face(null, from, delta, Direction.Axis.X, Direction.WEST, Direction.EAST);
        best = face(best, from, delta, Direction.Axis.Y, Direction.DOWN, Direction.UP);
        return face(best, from, delta, Direction.Axis.Z, Direction.NORTH, Direction.SOUTH);
    }

    // The crossing of one of the two faces across the axis (the one facing the ray), if nearer than best.
    private Entry face(Entry best, Vec3 from, Vec3 delta, Direction.Axis axis, Direction minFace, Direction maxFace) {
        double d = component(delta, axis);
        if (Math.abs(d) < EPSILON) return best;
        double plane = d > 0 ? min(axis) : max(axis);
        double t = (plane - component(from, axis)) / d;
        if (t < 0.0D || t > 1.0D || best != null && t >= best.t) return best;
        Vec3 point = from.add(delta.scale(t));
        for (Direction.Axis other : Direction.Axis.values()) {
            if (other == axis) continue;
            double c = component(point, other);
            if (c < min(other) - EPSILON || c > max(other) + EPSILON) return best;
        }
        return new Entry(t, point, d > 0 ? minFace : maxFace);
    }

    private static double component(Vec3 v, Direction.Axis axis) {
        return axis == Direction.Axis.X ? v.x : axis == Direction.Axis.Y ? v.y : v.z;
    }

    private double min(Direction.Axis axis) {
        return axis == Direction.Axis.X ? minX : axis == Direction.Axis.Y ? minY : minZ;
    }

    private double max(Direction.Axis axis) {
        return axis == Direction.Axis.X ? maxX : axis == Direction.Axis.Y ? maxY : maxZ;
    }

    private record Entry(double t, Vec3 point, Direction face) {
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof AABB b && Double.compare(b.minX, minX) == 0 && Double.compare(b.minY, minY) == 0
                && Double.compare(b.minZ, minZ) == 0 && Double.compare(b.maxX, maxX) == 0
                && Double.compare(b.maxY, maxY) == 0 && Double.compare(b.maxZ, maxZ) == 0;
    }

    @Override
    public int hashCode() {
        int h = Double.hashCode(minX);
        h = 31 * h + Double.hashCode(minY);
        h = 31 * h + Double.hashCode(minZ);
        h = 31 * h + Double.hashCode(maxX);
        h = 31 * h + Double.hashCode(maxY);
        return 31 * h + Double.hashCode(maxZ);
    }

    @Override
    public String toString() {
        return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
