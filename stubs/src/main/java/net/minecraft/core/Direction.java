// Stand-in for the host (Minecraft): net.minecraft.core.Direction, the six block faces in the host's order.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public enum Direction {
    DOWN(0, -1, 0, -1),
    UP(0, 1, 0, -1),
    NORTH(0, 0, -1, 2),
    SOUTH(0, 0, 1, 0),
    WEST(-1, 0, 0, 1),
    EAST(1, 0, 0, 3);

    /** A direction as its lower-case name. */
    public static final Codec<Direction> CODEC = Codec.STRING.comapFlatMap(Direction::byName, Direction::getName);

    private final int stepX;
    private final int stepY;
    private final int stepZ;
    // Horizontal index: SOUTH 0, WEST 1, NORTH 2, EAST 3 (clockwise seen from above, from south); -1 for up/down.
    private final int data2d;

    Direction(int stepX, int stepY, int stepZ, int data2d) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.data2d = data2d;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public Axis getAxis() {
        return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z;
    }

    public AxisDirection getAxisDirection() {
        return stepX + stepY + stepZ > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE;
    }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /** Turns a horizontal direction clockwise seen from above (NORTH to EAST); up and down cannot turn. */
    public Direction getClockWise() {
        if (data2d < 0) throw new IllegalStateException("Unable to get clockwise direction of " + this);
        return from2DDataValue(data2d + 1);
    }

    public Direction getCounterClockWise() {
        if (data2d < 0) throw new IllegalStateException("Unable to get counter-clockwise direction of " + this);
        return from2DDataValue(data2d + 3);
    }

    public static Direction from2DDataValue(int value) {
        // Negative values wrap with floorMod here, so -1 gives EAST; the host takes the absolute
        // value of the remainder instead, so -1 gives WEST there.
        return switch (Math.floorMod(value, 4)) {
            case 0 -> SOUTH;
            case 1 -> WEST;
            case 2 -> NORTH;
            default -> EAST;
        };
    }

    /** Yaw in degrees of someone looking this way: SOUTH 0, WEST 90, NORTH 180, EAST 270. */
    public float toYRot() {
        return (data2d & 3) * 90.0F;
    }

    public static Direction fromYRot(double yRot) {
        return from2DDataValue((int) Math.floor(yRot / 90.0D + 0.5D));
    }

    private static DataResult<Direction> byName(String name) {
        for (Direction d : values()) {
            if (d.getName().equals(name)) return DataResult.success(d);
        }
        return DataResult.error(() -> "Unknown direction " + name);
    }

    public static Direction get(AxisDirection axisDirection, Axis axis) {
        for (Direction d : values()) {
            if (d.getAxis() == axis && d.getAxisDirection() == axisDirection) return d;
        }
        throw new IllegalArgumentException("No direction for " + axisDirection + " " + axis);
    }

    public enum Axis {
        X, Y, Z;

        public int choose(int x, int y, int z) {
            return switch (this) {
                case X -> x;
                case Y -> y;
                case Z -> z;
            };
        }
    }

    public enum AxisDirection {
        POSITIVE, NEGATIVE
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST));

        private final List<Direction> faces;

        Plane(List<Direction> faces) {
            this.faces = faces;
        }

        @Override
        public Iterator<Direction> iterator() {
            return faces.iterator();
        }
    }
}
