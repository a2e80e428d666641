// Stand-in for the host (Minecraft): net.minecraft.world.level.ClipContext, the ends of a ray cast and what it hits.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final CollisionContext collisionContext;

    public ClipContext(final Vec3 from, final Vec3 to, final Block block, final Fluid fluid, final Entity entity) {
        this(from, to, block, fluid, CollisionContext.of(entity));
    }

    public ClipContext(final Vec3 from, final Vec3 to, final Block block, final Fluid fluid,
                       final CollisionContext collisionContext) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.collisionContext = collisionContext;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public VoxelShape getBlockShape(final BlockState state, final BlockGetter level, final BlockPos pos) {
        return block == Block.OUTLINE ? state.getShape(level, pos, collisionContext)
                : state.getCollisionShape(level, pos, collisionContext);
    }

    /** Which shape of a block the ray tests: the outline (what the cursor selects) or the collision box. */
    public enum Block {
        OUTLINE, COLLIDER
    }

    /** Fluids are never hit: NONE is the only mode the callers use. */
    public enum Fluid {
        NONE
    }
}
