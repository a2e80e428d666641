package com.calrerel.combat;

import com.calrerel.entity.ShipRegistry;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.registry.ModEntities;
import com.calrerel.registry.ModItems;
import com.calrerel.space.ShipWarp;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * A thrown antimatter charge. It flies like any thrown item and blows up on whatever it hits: a
 * ship's hull takes it like a photon torpedo, and in the asteroid belt the blast also carves the
 * rock there.
 */
public class AntimatterChargeEntity extends ThrowableItemProjectile {

    /** Explosion power; the blast breaks blocks like TNT. */
    public static final float BLAST = 4.0f;

    public AntimatterChargeEntity(EntityType<? extends AntimatterChargeEntity> type, Level level) {
        super(type, level);
    }

    public AntimatterChargeEntity(Level level, LivingEntity thrower, ItemStack stack) {
        super(ModEntities.ANTIMATTER_CHARGE, thrower, level, stack);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.ANTIMATTER_CHARGE;
    }

    @Override
    public void tick() {
        // Ship hulls are not world blocks, so they are checked here before the ordinary flight.
        if (!this.level().isClientSide() && this.hitShip()) {
            return;
        }
        super.tick();
    }

    /** Strikes the nearest ship hull along this tick's step, unless a world block comes first. */
    private boolean hitShip() {
        Vec3 from = this.position();
        Vec3 to = from.add(this.getDeltaMovement());
        StarshipEntity hitShip = null;
        BlockHitResult shipHit = null;
        double best = Double.MAX_VALUE;
        for (StarshipEntity ship : ShipRegistry.ships(this.level())) {
            BlockHitResult hit = ship.clip(from, to);
            if (hit != null && hit.getLocation().distanceToSqr(from) < best) {
                best = hit.getLocation().distanceToSqr(from);
                hitShip = ship;
                shipHit = hit;
            }
        }
        if (hitShip == null) {
            return false;
        }
        BlockHitResult world = this.level().clip(new ClipContext(
                from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
        // A nearer world block is left to the ordinary flight, which lands on it.
        if (world.getType() != HitResult.Type.MISS && world.getLocation().distanceToSqr(from) < best) {
            return false;
        }
        // As with a torpedo, a raised shield takes the hit without an explosion.
        boolean shielded = hitShip.shield() > 0;
        ShipCombat.hit(hitShip, shipHit.getBlockPos(), shipHit.getLocation(), WeaponType.PHOTON_TORPEDO, null);
        if (shielded) {
            this.discard();
        } else {
            detonate(shipHit.getLocation());
        }
        return true;
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (!this.level().isClientSide()) {
            Vec3 at = result.getLocation();
            // Rock is carved only in the belt, and before the explosion.
            if (ShipWarp.isBelt(this.level().dimension())) {
                AsteroidMining.blast(this.level(), at, WeaponType.PHOTON_TORPEDO.rockRadius);
            }
            detonate(at);
        }
    }

    private void detonate(Vec3 at) {
        this.level().explode(this, at.x, at.y, at.z, BLAST, Level.ExplosionInteraction.TNT);
        this.discard();
    }
}
