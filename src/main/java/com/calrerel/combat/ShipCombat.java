package com.calrerel.combat;

import com.calrerel.entity.ShipAssembler;
import com.calrerel.entity.ShipRegistry;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.network.ShipBlocksPayload;
import com.calrerel.registry.ModBlocks;
import com.calrerel.ship.ShipStructure;
import com.calrerel.ship.ShipSystems;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jspecify.annotations.Nullable;

/**
 * Shields and combat. A ship's shield recharges while raised, powered and not cloaked, once it has gone
 * a while without being hit. Hits against a raised shield drain it; once it is down, hits destroy hull blocks.
 *
 * <p>Hostility is keyed by the ships' owners: two ships are hostile only when both have an owner and the
 * owners differ. Asteroids and cloaked ships are never targets.
 *
 * <p>Weapons aim themselves. Each weapon hosted on the hull owns its own cooldown and fires at the nearest
 * hostile ship, or at the ship's asteroid target when there is no hostile ship. Projectile motion for
 * torpedoes lives in {@link PhotonTorpedoEntity}.
 */
public final class ShipCombat {
    private static final int RECHARGE_INTERVAL = 20; // one-second shield recharge clock
    /** Ticks after the last hit before the shield starts recharging. */
    private static final int RECHARGE_DELAY = 60;
    /** Ticks between repeated under-attack warnings to the crew. */
    private static final int ATTACK_WARNING_INTERVAL = 60;

    public static final DustParticleOptions LASER_DUST = new DustParticleOptions(0xFF3030, 1.0f);
    public static final DustParticleOptions SHIELD_DUST = new DustParticleOptions(0x60C8FF, 1.4f);

    private ShipCombat() {
    }

    /**
     * Ships without an owner neither attack nor are attacked, and ships with the same owner never
     * fight.
     */
    public static boolean hostile(StarshipEntity attacker, StarshipEntity target) {
        return target != attacker && target.isAlive() && !target.isAsteroid() && target.structure() != null
                && !target.isCloaked() && attacker.owner() != null && target.owner() != null
                && !attacker.owner().equals(target.owner());
    }

    public static void tick(StarshipEntity ship) {
        if (!(ship.level() instanceof ServerLevel level) || ship.structure() == null) {
            return;
        }
        // The shield ticks before the weapon checks, so it still recharges or drops while weapons
        // are off.
        tickShield(ship, level);
        if (ship.systems().weapons().isEmpty() || !ship.systems().tacticalPowered() || ship.enabledWeapons().isEmpty() || ship.cloakActive()) {
            return;
        }
        AsteroidMining.weigh(ship, level);
        int[] cooldowns = ship.weaponCooldowns();
        StarshipEntity target = null;
        boolean foundTarget = false;
        for (int i = 0; i < ship.systems().weapons().size(); i++) {
            ShipSystems.Weapon weapon = ship.systems().weapons().get(i);
            // Cooldowns count down before the enabled check, so disabled weapons keep cooling. The
            // array is indexed in step with the weapons list.
            if (cooldowns[i] > 0) {
                cooldowns[i]--;
                continue;
            }
            if (!ship.enabledWeapons().contains(weapon.type())) {
                continue;
            }
            if (!foundTarget) {
                // Searched at most once per tick, and only when a weapon is ready. The torpedo
                // range is the longest, and each weapon then checks its own range in fire.
                target = nearestHostile(ship, level, WeaponType.PHOTON_TORPEDO.range);
                foundTarget = true;
            }
            boolean fired;
            if (target != null) {
                fired = fire(ship, level, weapon, target);
            } else if (ship.asteroidTarget() != null) {
                fired = AsteroidMining.fire(ship, level, weapon);
            } else {
                // With neither a hostile ship nor an asteroid target this weapon stays ready, and
                // weapons later in the list still count down this tick.
                continue;
            }
            // A shot that did not discharge retries after 10 ticks instead of the full cooldown. A
            // torpedo launcher with no clear line waits 10 ticks, not 100.
            cooldowns[i] = fired ? weapon.type().cooldown : 10;
        }
    }

    /** Recharges the shield, or drops it when lowered, unpowered or cloaked. */
    private static void tickShield(StarshipEntity ship, ServerLevel level) {
        int max = ship.systems().maxShield();
        if (!ship.shieldsUp() || !ship.systems().tacticalPowered() || ship.cloakActive()) {
            // Lowering the shield empties it, so raising it again starts from zero.
            ship.setShield(0); // the projector goes quiet
            return;
        }
        // Recharge runs only on every 20th game tick, and only when strictly more than 60 ticks
        // have passed since the last hit. Each step adds 4 per shield generator, capped at max.
        // Three generators give 12 a second, so 0 to 100 takes nine steps, and with no generators
        // the shield never recharges.
        if (ship.shield() < max && level.getGameTime() % RECHARGE_INTERVAL == 0
                && level.getGameTime() - ship.lastHitTime() > RECHARGE_DELAY) {
            ship.setShield(Math.min(max, ship.shield() + ship.systems().shieldGenerators().size() * ShipSystems.SHIELD_RECHARGE_PER_GENERATOR));
        }
    }

    public static @Nullable StarshipEntity nearestHostile(StarshipEntity ship, Level level, double range) {
        StarshipEntity nearest = null;
        double nearestDistanceSquared = range * range;
        for (StarshipEntity candidate : ShipRegistry.ships(level)) {
            if (!hostile(ship, candidate)) {
                continue;
            }
            double distanceSquared = candidate.getBoundingBox().getCenter().distanceToSqr(ship.getBoundingBox().getCenter());
            // The comparison is strict, so a candidate exactly at range is skipped. Distance runs
            // centre to centre, and the result is null when nothing is in range.
            if (distanceSquared < nearestDistanceSquared) {
                nearestDistanceSquared = distanceSquared;
                nearest = candidate;
            }
        }
        return nearest;
    }

    public static Vec3 muzzlePoint(StarshipEntity ship, ShipSystems.Weapon weapon) {
        // Just outside the weapon block's face in the muzzle direction.
        Vec3 local = Vec3.atCenterOf(weapon.pos()).add(
                weapon.muzzle().getStepX() * 0.6, weapon.muzzle().getStepY() * 0.6, weapon.muzzle().getStepZ() * 0.6);
        // The block face is 0.5 from the centre, so 0.6 puts the muzzle 0.1 beyond it.
        return ship.toWorld(local);
    }

    /** @return whether the weapon actually discharged this tick. */
    static boolean fire(StarshipEntity ship, ServerLevel level, ShipSystems.Weapon weapon, StarshipEntity target) {
        Vec3 from = muzzlePoint(ship, weapon);
        // Aim at the centre of the target's bounding box.
        Vec3 toCenter = target.getBoundingBox().getCenter().subtract(from);
        Vec3 aim = toCenter.normalize();
        Vec3 to = from.add(aim.scale(weapon.type().range));
        BlockHitResult shipHit = target.clip(from, to);
        if (shipHit == null || shipHit.getLocation().distanceTo(from) > weapon.type().range) {
            return false;
        }
        // A shot through our own hull is not a shot
        if (ship.clip(from.add(aim.scale(0.2)), shipHit.getLocation()) != null) {
            return false;
        }
        // Nor must the world intervene, of course.
        BlockHitResult worldHit = level.clip(new ClipContext(from, shipHit.getLocation(), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, CollisionContext.empty()));
        // Fluids are ignored, and only colliding blocks stop the shot.
        if (worldHit.getType() != HitResult.Type.MISS) {
            return false;
        }
        switch (weapon.type()) {
            case LASER -> {
                beam(level, from, shipHit.getLocation(), LASER_DUST, 0.5);
                level.playSound(null, from.x, from.y, from.z, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 0.8f, 2f);
                hit(target, shipHit.getBlockPos(), shipHit.getLocation(), weapon.type(), ship);
            }
            case ION_CANNON -> {
                beam(level, from, shipHit.getLocation(), ParticleTypes.ELECTRIC_SPARK, 0.4);
                level.playSound(null, from.x, from.y, from.z, SoundEvents.TRIDENT_THUNDER.value(), SoundSource.BLOCKS, 0.5f, 1.8f);
                hit(target, shipHit.getBlockPos(), shipHit.getLocation(), weapon.type(), ship);
            }
            case PHOTON_TORPEDO -> {
                // No hit is applied here. The launch itself counts as a discharge.
                PhotonTorpedoEntity torpedo = new PhotonTorpedoEntity(level, ship, from, aim);
                level.addFreshEntity(torpedo);
                level.playSound(null, from.x, from.y, from.z, SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.BLOCKS, 1f, 0.6f);
            }
            default -> {
            }
        }
        return true;
    }

    /** A line of particles from {@code from} to {@code to}, one every {@code spacing} blocks. */
    public static void beam(ServerLevel level, Vec3 from, Vec3 to, ParticleOptions particle, double spacing) {
        double length = from.distanceTo(to);
        Vec3 step = to.subtract(from).normalize().scale(spacing);
        Vec3 point = from;
        // One particle is placed per spacing step, starting at from. A length of 3 with spacing
        // 0.5 gives six particles, and equal endpoints give none.
        for (double traveled = 0; traveled < length; traveled += spacing) {
            level.sendParticles(particle, point.x, point.y, point.z, 1, 0, 0, 0, 0);
            point = point.add(step);
        }
    }

    /** A hit with the weapon type's own blast radius. */
    public static void hit(StarshipEntity target, BlockPos local, Vec3 point, WeaponType type, @Nullable StarshipEntity attacker) {
        hit(target, local, point, type, type.blastRadius, attacker);
    }

    /** A round reached the target: drain the shield, or destroy the hull blocks within the blast radius. */
    public static void hit(StarshipEntity target, BlockPos local, Vec3 point, WeaponType type, double blastRadius, @Nullable StarshipEntity attacker) {
        if (!(target.level() instanceof ServerLevel level) || target.structure() == null) {
            return;
        }
        // Any hit, shielded or not, restarts the recharge delay.
        target.markHit(level.getGameTime());
        // Warn the crew periodically, and on the first hit against a full shield.
        if (level.getGameTime() % ATTACK_WARNING_INTERVAL == 0
                || target.shield() == target.systems().maxShield()) {
            target.tellCrew(Component.translatable("message.starships.combat.under_attack", type.displayName));
        }
        // A shielded hit never reaches the hull, and damage beyond the remaining shield is not
        // carried over. A shield of 10 hit by an ion cannon's 30 drops to 0 and leaves the hull
        // intact.
        if (target.shield() > 0) {
            target.setShield(Math.max(0, target.shield() - type.shieldDamage));
            shieldFlash(level, target, point);
            level.playSound(null, point.x, point.y, point.z, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1.5f, 0.6f);
            if (target.shield() == 0) {
                target.tellCrew(Component.translatable("message.starships.combat.shields_down"));
            }
            return;
        }
        level.sendParticles(ParticleTypes.EXPLOSION, point.x, point.y, point.z, 1, 0, 0, 0, 0);
        // Torpedo detonations are louder than beam hits.
        level.playSound(null, point.x, point.y, point.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.BLOCKS, type == WeaponType.PHOTON_TORPEDO ? 2f : 0.6f, 1.2f);
        Set<BlockPos> destroyed = new HashSet<>();
        int r = Mth.ceil(blastRadius);
        // This scans the cube of side 2r+1 and keeps occupied positions inside the sphere. Radius
        // 0.5 gives r = 1, but only the hit block itself passes. Radius 2.5 reaches offsets such
        // as (2, 1, 1).
        for (BlockPos p : BlockPos.betweenClosed(local.offset(-r, -r, -r), local.offset(r, r, r))) {
            if (p.distSqr(local) <= blastRadius * blastRadius && target.structure().get(p) != null) {
                // betweenClosed hands out one reused mutable position, so each kept position is
                // copied.
                destroyed.add(p.immutable());
            }
        }
        if (destroyed.isEmpty()) {
            // The hit block is the fallback even when it is empty, and destroyBlocks skips
            // positions with no entry.
            destroyed.add(local);
        }
        destroyBlocks(target, destroyed);
    }

    /** Shield particles just outside the impact point, pushed away from the ship's centre. */
    private static void shieldFlash(ServerLevel level, StarshipEntity target, Vec3 point) {
        Vec3 center = target.getBoundingBox().getCenter();
        Vec3 out = point.subtract(center).normalize();
        Vec3 surface = point.add(out.scale(1.5));
        level.sendParticles(SHIELD_DUST, surface.x, surface.y, surface.z, 24, 1.2, 1.2, 1.2, 0.02);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, surface.x, surface.y, surface.z, 8, 0.6, 0.6, 0.6, 0.1);
    }

    /** Remove the hit blocks from the ship's structure. Permanent ships are never damaged. */
    public static void destroyBlocks(StarshipEntity ship, Set<BlockPos> local) {
        ShipStructure structure = ship.structure();
        if (structure == null || local.isEmpty() || ship.permanent()) {
            return;
        }
        // Engines are counted before removal so cruise speed can be scaled afterwards.
        int enginesBefore = structure.count(ModBlocks.SUBLIGHT_ENGINE);
        boolean consoleDestroyed = false;
        boolean warpHit = false;
        List<BlockPos> destroyed = new ArrayList<>();
        for (BlockPos p : local) {
            ShipStructure.Entry entry = structure.get(p);
            if (entry == null) {
                continue;
            }
            destroyed.add(p);
            // Losing the central console, or a shuttle's console, breaks the ship up.
            consoleDestroyed |= entry.state().is(ModBlocks.CENTRAL_CONSOLE_UNIT)
                    || ship.isShuttle() && entry.state().is(ModBlocks.SHUTTLE_CONSOLE);
            warpHit |= entry.state().is(ModBlocks.WARP_FIELD_GENERATOR) || entry.state().is(ModBlocks.WARP_FIELD_AMPLIFIER);
        }
        if (destroyed.isEmpty()) {
            return;
        }
        ShipStructure survivor = structure.without(destroyed);
        // A ship with nothing left of it is not a ship
        if (survivor.blockCount() == 0) {
            // A discarded ship gets no structure update and no client payload.
            ship.discard();
            return;
        }
        ship.replaceStructure(survivor);
        ship.setSystems(ship.systems().without(new HashSet<>(destroyed)));
        // A damaged warp field block takes the warp drive offline
        if (warpHit && ship.warpReady()) {
            ship.setWarpReady(false);
            ship.tellCrew(Component.translatable("message.starships.combat.warp_damaged"));
        }
        // Cruise speed scales with the sublight engines that remain
        int enginesAfter = survivor.count(ModBlocks.SUBLIGHT_ENGINE);
        if (enginesAfter < enginesBefore && enginesBefore > 0) {
            // Speed is proportional to the engines left. Going from 4 engines to 3 keeps three
            // quarters of the speed, and losing all of them gives zero.
            ship.setCruiseSpeed(ship.cruiseSpeed() * enginesAfter / enginesBefore);
            ship.tellCrew(Component.translatable("message.starships.combat.engines_damaged"));
        }
        if (ship.level() instanceof ServerLevel level) {
            ShipBlocksPayload payload = new ShipBlocksPayload(ship.getId(), destroyed);
            for (ServerPlayer player : PlayerLookup.tracking(ship)) {
                ServerPlayNetworking.send(player, payload);
            }
            // Clients receive the removed blocks before the ship breaks up.
            if (consoleDestroyed) {
                ship.tellCrew(Component.translatable("message.starships.combat.console_destroyed"));
                ShipAssembler.breakUp(ship);
            }
        }
    }
}
