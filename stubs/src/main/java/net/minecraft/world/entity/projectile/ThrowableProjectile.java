// Stand-in for the host (Minecraft): net.minecraft.world.entity.projectile.ThrowableProjectile, a thrown thing that falls, slows and stops at what it hits.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public abstract class ThrowableProjectile extends Projectile {

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    /** Starts at the owner's eyes (a little below) with the owner set. */
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity owner, Level level) {
        this(type, level);
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        setOwner(owner);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.03;
    }

    /**
     * Falls and slows down, then flies this tick's step: the first block or entity on the way
     * stops it there and is hit; otherwise it moves the whole step.
     */
    @Override
    public void tick() {
        super.tick();
        applyGravity();
        setDeltaMovement(getDeltaMovement().scale(0.99));
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                CollisionContext.empty()));
        if (hit.getType() != HitResult.Type.MISS) {
            to = hit.getLocation();
        }
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(this, from, to,
                getBoundingBox().expandTowards(to.subtract(from)).inflate(1.0), this::canHitEntity,
                from.distanceToSqr(to));
        if (entityHit != null) {
            hit = entityHit;
            to = entityHit.getLocation();
        }
        setPos(to);
        if (hit.getType() != HitResult.Type.MISS && isAlive()) {
            onHit(hit);
        }
    }
}
