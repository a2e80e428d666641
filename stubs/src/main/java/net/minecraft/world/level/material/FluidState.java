// Stand-in for the host (Minecraft): net.minecraft.world.level.material.FluidState, the fluid in a block space.
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(false);
    /** Still water, the fluid of a water block. */
    public static final FluidState WATER = new FluidState(true);

    private final boolean fluid;

    private FluidState(boolean fluid) {
        this.fluid = fluid;
    }

    public boolean isEmpty() {
        return !fluid;
    }
}
