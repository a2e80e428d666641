package com.calrerel.combat;

import com.calrerel.entity.StarshipEntity;
import com.calrerel.entity.TractorBeam;
import com.calrerel.registry.ModBlocks;
import com.calrerel.ship.ShipSystems;
import com.calrerel.space.AsteroidField;
import com.calrerel.space.ShipWarp;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jspecify.annotations.Nullable;

/**
 * Weapons as mining tools: shots aim at a locked asteroid and are server-clipped like any other
 * beam, but the hit counts only within reach of that asteroid. The laser and the ion cannon carve
 * rock where they land; the photon torpedo is a projectile (see {@link PhotonTorpedoEntity}) whose
 * blast carves the rock it hits.
 */
public final class AsteroidMining {

    /** Ticks between tractor checks while a lock is held. */
    private static final int WEIGH_INTERVAL = 40;

    private AsteroidMining() {}

    /** The asteroid centred at a lock point, searched within the given distance of the ship. */
    public static AsteroidField.@Nullable Asteroid find(StarshipEntity ship, BlockPos center, double slack) {
        // Matches only an asteroid whose centre equals the lock point exactly; null if none lies
        // within slack.
        return AsteroidField.near(
                ship.getBoundingBox().getCenter(), slack).stream()
                .filter(a -> a.center().equals(center)).findFirst().orElse(null);
    }

    /** Asteroids close enough to be selected: within the longest weapon's range. */
    public static List<AsteroidField.Asteroid> inRange(StarshipEntity ship) {
        // Outside the belt nothing is selectable, whatever the weapons.
        if (!ShipWarp.isBelt(ship.level().dimension())) {
            return List.of();
        }
        return AsteroidField.near(ship.getBoundingBox().getCenter(), weaponRange(ship));
    }

    public static int weaponRange(StarshipEntity ship) {
        // The longest range among the fitted weapons, or 0 with no weapons.
        return ship.systems().weapons().stream()
                .mapToInt(w -> w.type().range).max().orElse(0);
    }

    /** Approximate rock blocks in a sphere of this radius. */
    public static int estimatedBlocks(AsteroidField.Asteroid asteroid) {
        // The volume of a sphere; radius 3 gives 113.
        return (int) Math.round((4.0 / 3.0) * Math.PI * Math.pow(asteroid.radius(), 3));
    }

    /** Why this ship can't mine here, or null if it can. */
    public static @Nullable String problem(StarshipEntity ship) {
        if (ship.systems().weapons().isEmpty()) {
            return "This ship has no weapons";
        } else if (!ShipWarp.isBelt(ship.level().dimension())) {
            return "No asteroids here: warp to the Asteroid Belt";
        }
        return null;
    }

    /**
     * One shot at the locked asteroid. Returns whether the shot reached the asteroid's rock.
     */
    static boolean fire(StarshipEntity ship, ServerLevel level, ShipSystems.Weapon weapon) {
        BlockPos target = ship.asteroidTarget();
        // The search reaches 32 blocks past this weapon's range. If no asteroid is centred on the
        // lock, the lock is cleared.
        AsteroidField.Asteroid asteroid = target == null ? null
                : find(ship, target, weapon.type().range + 32);
        if (asteroid == null) {
            ship.setAsteroidTarget(null);
            return false;
        }
        RandomSource random = level.getRandom();
        // Scatter the aim point around the asteroid's centre.
        Vec3 centre = Vec3.atCenterOf(asteroid.center());
        // Each axis is offset by up to ±0.8 of the radius; radius 10 gives ±8 blocks.
        Vec3 aim = centre.add(
                (random.nextDouble() - 0.5) * asteroid.radius() * 1.6,
                (random.nextDouble() - 0.5) * asteroid.radius() * 1.6,
                (random.nextDouble() - 0.5) * asteroid.radius() * 1.6);
        Vec3 from = ShipCombat.muzzlePoint(ship, weapon);
        Vec3 direction = aim.subtract(from).normalize();
        Vec3 to = from.add(direction.scale(weapon.type().range));
        // The test starts 0.2 out from the muzzle along the line. If this ship's own blocks block
        // the line, nothing fires.
        if (ship.clip(from.add(direction.scale(0.2)), to) != null) {
            return false;  // the ship's own hull is in the line
        }
        // Only a hit on the aimed asteroid's own rock counts.
        BlockHitResult hit = level.clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
        // The hit must lie within reach + 1 of the locked centre, so rock of a neighbouring
        // asteroid doesn't count.
        if (hit.getType() == HitResult.Type.MISS
                || Vec3.atCenterOf(hit.getBlockPos()).distanceTo(centre) > asteroid.reach() + 1) {
            return false;
        }
        switch (weapon.type()) {
            case LASER -> {
                ShipCombat.beam(level, from, hit.getLocation(), ShipCombat.LASER_DUST, 0.5);
                level.playSound(null, from.x, from.y, from.z,
                        SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 0.8F, 2.0F);
                blast(level, hit.getLocation(), weapon.type().rockRadius);
            }
            case ION_CANNON -> {
                ShipCombat.beam(level, from, hit.getLocation(), ParticleTypes.ELECTRIC_SPARK, 0.4);
                level.playSound(null, from.x, from.y, from.z,
                        SoundEvents.TRIDENT_THUNDER.value(), SoundSource.BLOCKS, 0.5F, 1.8F);
                blast(level, hit.getLocation(), weapon.type().rockRadius);
            }
            case PHOTON_TORPEDO -> {
                // The torpedo carves rock on its own impact. The shot counts as reaching the rock
                // at launch.
                level.addFreshEntity(new PhotonTorpedoEntity(level, ship, from, direction));
                level.playSound(null, from.x, from.y, from.z,
                        SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.BLOCKS, 1.0F, 0.6F);
            }
            default -> {}
        }
        return true;
    }

    /**
     * Carves every breakable rock block inside the sphere to air, ores included. Returns blocks removed.
     */
    public static int blast(Level level, Vec3 center, double radius) {
        int removed = 0;
        // Scans the enclosing cube. Radius 2 gives 5×5×5 positions, and centres within 2.5 are
        // kept.
        int reach = Mth.ceil(radius);
        BlockPos origin = BlockPos.containing(center);
        for (BlockPos pos : BlockPos.betweenClosed(
                origin.offset(-reach, -reach, -reach), origin.offset(reach, reach, reach))) {
            if (Vec3.atCenterOf(pos).distanceTo(center) > radius + 0.5) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            // A negative destroy speed marks an unbreakable block, which is never carved.
            if (state.isAir() || state.getDestroySpeed(level, pos) < 0) {
                continue;
            }
            // Only rock is carved; other blocks are left alone.
            if (isRock(state)) {
                // Flag 3 notifies neighbours and sends the change to clients.
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                removed++;
            }
        }
        // Effects only play server-side, and only when something was removed.
        if (removed > 0 && level instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.LARGE_SMOKE, center.x, center.y, center.z,
                    6, radius * 0.4, radius * 0.4, radius * 0.4, 0.02);
            server.sendParticles(ParticleTypes.LAVA, center.x, center.y, center.z,
                    3, radius * 0.3, radius * 0.3, radius * 0.3, 0.0);
        }
        return removed;
    }

    /** Rock is any block outside this mod, plus the mod's two ores. */
    private static boolean isRock(BlockState state) {
        String ns = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace();
        // Any block from another namespace counts as rock, including ones players placed. Of this
        // mod's own blocks, only the two ores count.
        return !ns.equals("starships")
                || state.is(ModBlocks.OSMIRIDIUM_ORE) || state.is(ModBlocks.ILMENITE_ORE);
    }

    /**
     * Periodically checks the locked asteroid: the lock is dropped when no rock is left, or when
     * the asteroid has become small enough for the tractor beam.
     */
    static void weigh(StarshipEntity ship, ServerLevel level) {
        BlockPos target = ship.asteroidTarget();
        // Runs only on game ticks divisible by 40, so every locked ship is checked on the same
        // tick.
        if (target == null || level.getGameTime() % WEIGH_INTERVAL != 0) {
            return;
        }
        AsteroidField.Asteroid asteroid = find(ship, target, weaponRange(ship) + 32);
        BlockPos seed = asteroid == null ? null : TractorBeam.seedOf(level, asteroid);
        // No seed means no rock is left, so the lock is dropped.
        if (seed == null) {
            ship.setAsteroidTarget(null);
            ship.tellCrew(Component.translatable("message.starships.asteroid.destroyed"));
        } else {
            int capacity = ship.systems().tractorCapacity();
            // Without tractor capacity, the lock holds until the rock is gone.
            if (capacity > 0) {
                // Counting is limited to one past capacity. Only a size within capacity releases
                // the lock.
                int size = TractorBeam.sizeOf(level, asteroid, seed, capacity + 1);
                if (size <= capacity) {
                    ship.setAsteroidTarget(null);
                    ship.tellCrew(Component.translatable(
                            "message.starships.asteroid.small_enough", size, capacity));
                }
            }
        }
    }
}
