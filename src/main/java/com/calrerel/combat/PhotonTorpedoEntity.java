/*
 * Torpedo flight and collision. Each server tick it tests the segment from its position to
 * position plus velocity. The test runs against every registered ship except the launcher and
 * against world blocks, and the nearer hit wins. The client only draws the trail and advances the
 * same step, while the server owns age, collision and removal. The launcher's UUID and the age are
 * saved, so a reloaded torpedo still skips its launcher and expires on schedule.
 */
package com.calrerel.combat;

import com.calrerel.entity.ShipRegistry;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.registry.ModEntities;
import com.calrerel.space.ShipWarp;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jspecify.annotations.Nullable;

/**
 * A photon torpedo in flight. Server-side, it steps along its velocity, ignores the ship that
 * launched it, and detonates on the nearest ship or world hit; in the asteroid belt a world hit
 * also carves the rock there.
 */
public class PhotonTorpedoEntity extends Entity {

    /**
     * Blocks per tick. The step tested each tick is 1.6 blocks long, so 110 ticks cover at most
     * 176 blocks.
     */
    public static final double SPEED = 1.6;
    public static final int LIFETIME = 110;  // ~5.5 s of flight

    private static final DustParticleOptions GLOW = new DustParticleOptions(0xFF5A28, 1.6F);

    /**
     * Null when loaded without a saved launcher. Comparing a ship's UUID with null is never equal,
     * so then every ship can be hit.
     */
    private @Nullable UUID launcher;
    private int age;

    public PhotonTorpedoEntity(EntityType<? extends PhotonTorpedoEntity> type, Level level) {
        super(type, level);
        // Movement is done by setPos after the manual clips in tick, not by vanilla physics.
        this.noPhysics = true;
    }

    public PhotonTorpedoEntity(Level level, StarshipEntity launcher, Vec3 from, Vec3 direction) {
        this(ModEntities.PHOTON_TORPEDO, level);
        this.launcher = launcher.getUUID();
        this.setPos(from);
        this.setDeltaMovement(direction.normalize().scale(SPEED));
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 from = this.position();
        Vec3 to = from.add(this.getDeltaMovement());
        // The client moves without collision checks; the server decides when the torpedo stops.
        if (this.level().isClientSide()) {
            this.level().addParticle(GLOW, from.x, from.y, from.z, 0, 0, 0);
            this.level().addParticle(ParticleTypes.END_ROD, from.x, from.y, from.z, 0, 0, 0);
            this.setPos(to);
            return;
        }
        // Pre-increment: age reaches 111 on the 111th server tick, so the torpedo flies exactly
        // LIFETIME ticks.
        if (++this.age > LIFETIME) {
            this.discard();
            return;
        }

        // Nearest ship hit along this step, skipping the launcher.
        StarshipEntity hitShip = null;
        BlockHitResult shipHit = null;
        // Squared distance from the step start. It starts at the maximum, so the first ship hit
        // always wins.
        double best = Double.MAX_VALUE;
        for (StarshipEntity ship : ShipRegistry.ships(this.level())) {
            if (ship.getUUID().equals(this.launcher)) {
                continue;
            }
            BlockHitResult hit = ship.clip(from, to);
            if (hit != null && hit.getLocation().distanceToSqr(from) < best) {
                best = hit.getLocation().distanceToSqr(from);
                hitShip = ship;
                shipHit = hit;
            }
        }
        BlockHitResult world = this.level().clip(new ClipContext(
                from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
        // The world hit must be strictly nearer than the best ship hit; on a tie the ship is hit.
        if (world.getType() != HitResult.Type.MISS
                && world.getLocation().distanceToSqr(from) < best) {
            if (ShipWarp.isBelt(this.level().dimension())) {
                AsteroidMining.blast(this.level(), world.getLocation(),
                        WeaponType.PHOTON_TORPEDO.rockRadius);
            }
            detonate(world.getLocation());
            return;
        }
        if (hitShip != null) {
            // The attacker is resolved only while the launching ship is loaded in this server
            // level, otherwise it is null.
            StarshipEntity attacker = this.launcher != null
                    && this.level() instanceof ServerLevel sl
                    && sl.getEntity(this.launcher) instanceof StarshipEntity s ? s : null;
            // The shield is read before ShipCombat.hit, so the explosion choice reflects the
            // shield the torpedo met, whatever the hit does to it.
            boolean shielded = hitShip.shield() > 0;
            ShipCombat.hit(hitShip, shipHit.getBlockPos(), shipHit.getLocation(),
                    WeaponType.PHOTON_TORPEDO, attacker);
            // A shielded ship absorbs the torpedo without an explosion.
            if (!shielded) {
                detonate(shipHit.getLocation());
            } else {
                this.discard();
            }
            return;
        }
        // With no hit, the whole step is taken.
        this.setPos(to);
    }

    /** Explodes without breaking blocks and removes the torpedo. */
    private void detonate(Vec3 at) {
        // Power 2.0 with no block interaction. Any rock carving happens separately, before this
        // call.
        this.level().explode(this, at.x, at.y, at.z, 2.0F, Level.ExplosionInteraction.NONE);
        this.discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // The torpedo can't be damaged, so nothing shoots it down.
        return false;
    }

    @Override
    public boolean isNoGravity() {
        return true;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Missing fields fall back to no launcher and age zero.
        this.launcher = input.read("launcher", UUIDUtil.CODEC).orElse(null);
        this.age = input.getIntOr("age", 0);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        if (this.launcher != null) {
            output.store("launcher", UUIDUtil.CODEC, this.launcher);
        }
        output.putInt("age", this.age);
    }
}
