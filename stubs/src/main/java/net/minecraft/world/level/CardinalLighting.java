// Stand-in for the host (Minecraft): net.minecraft.world.level.CardinalLighting, how bright each face direction is shaded.
package net.minecraft.world.level;

import net.minecraft.core.Direction;

public final class CardinalLighting {
    /** Tops full, bottoms half, north/south and east/west faces in between. */
    public static final CardinalLighting DEFAULT = new CardinalLighting(0.5f, 1.0f, 0.8f, 0.6f);

    private final float down;
    private final float up;
    private final float northSouth;
    private final float eastWest;

    public CardinalLighting(final float down, final float up, final float northSouth, final float eastWest) {
        this.down = down;
        this.up = up;
        this.northSouth = northSouth;
        this.eastWest = eastWest;
    }

    /** Brightness factor (0..1) of a face looking the given way. */
    public float byFace(final Direction face) {
        return switch (face) {
            case DOWN -> down;
            case UP -> up;
            case NORTH, SOUTH -> northSouth;
            case WEST, EAST -> eastWest;
        };
    }
}
