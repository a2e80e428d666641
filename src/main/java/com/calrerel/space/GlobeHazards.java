package com.calrerel.space;

import com.calrerel.Starships;
import com.calrerel.entity.ShipRegistry;
import com.calrerel.entity.StarshipEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * What happens to ships and free-floating players that come too close to the globe of the body
 * an orbit level circles: they are warned, then either dropped to the body's surface if it is
 * landable, or killed (burnt by a star, crushed by a gas giant).
 */
public final class GlobeHazards {

    /** Altitude above a body's surface below which a ship or player lands or is lost. */
    public static final int DANGER_DISTANCE = 30;

    /** Altitude above a body's surface below which warnings are shown. */
    public static final int WARNING_DISTANCE = 50;

    /** Ticks between repeated warnings. */
    private static final int WARNING_INTERVAL = 40;

    /** Damage dealt to whoever falls into a star. */
    public static final ResourceKey<DamageType> STAR = ResourceKey.create(Registries.DAMAGE_TYPE,
            Starships.id("star"));

    /** Damage dealt to whoever falls into a body that is neither a star nor landable. */
    public static final ResourceKey<DamageType> GAS_GIANT = ResourceKey.create(Registries.DAMAGE_TYPE,
            Starships.id("gas_giant"));

    private GlobeHazards() {
    }

    /** The body with a globe that this orbit level circles, if any. */
    public static @Nullable Body orbitBody(ServerLevel level) {
        // Only orbit levels of a body that has a globe count; every other level, including the
        // body's surface, gives null and so has no hazards.
        ShipWarp.Location here = ShipWarp.locate(level.dimension());
        return here != null && here.kind() == ShipWarp.Kind.ORBIT && here.body().hasGlobe()
                ? here.body() : null;
    }

    /**
     * The distance from the body's surface to the nearest point of {@code box}, with the body
     * centred at the origin.
     */
    public static double altitude(Body body, AABB box) {
        // Clamping the origin (the body's centre) into the box gives the box's nearest point to
        // it. For example, a box spanning x 120..130 with y and z around 0, near a body of radius
        // 100, has altitude 20. A box that contains the centre gives minus the radius.
        double x = Math.max(box.minX, Math.min(0.0, box.maxX));
        double y = Math.max(box.minY, Math.min(SpaceBody.GLOBE_CENTER_Y, box.maxY));
        double z = Math.max(box.minZ, Math.min(0.0, box.maxZ));
        return Math.sqrt(x * x + (y - SpaceBody.GLOBE_CENTER_Y) * (y - SpaceBody.GLOBE_CENTER_Y) + z * z) - body.radius();
    }

    /**
     * Warns players near a ship approaching the body, and once it is below the danger line either
     * sends it to the surface of a landable body or destroys it along with everyone aboard.
     * @return whether the ship was sent to the surface or destroyed.
     */
    public static boolean checkShip(StarshipEntity ship) {
        // Client-side copies and ships without a structure are never checked.
        if (!(ship.level() instanceof ServerLevel level) || ship.structure() == null) return false;
        Body body = orbitBody(level);
        if (body == null) return false;
        double altitude = altitude(body, ship.getBoundingBox());
        // Three bands: at 50 or more nothing happens, from 30 up to 50 there is only a warning,
        // and below 30 the ship lands or is lost.
        if (altitude >= WARNING_DISTANCE) return false;
        if (altitude >= DANGER_DISTANCE) {
            // The warning repeats only on game ticks divisible by 40, not every tick the ship is
            // in the band.
            if (level.getGameTime() % WARNING_INTERVAL == 0)
                tellNear(level, ship.getBoundingBox(),
                        Component.translatable("message.starships.hazard.warning",
                                body.displayName()), true);
            return false;
        }
        if (body.landable()) {
            tellNear(level, ship.getBoundingBox(),
                    Component.translatable("message.starships.hazard.descending",
                            body.displayName()), false);
            // This is called before the jump, so the position recorded is the one the ship had in
            // orbit.
            ship.rememberDeparture(body, ship.shipPosition());
            ShipWarp.jump(ship, new ShipWarp.Destination("land:" + body.id(), body.displayName(),
                    ShipWarp.Kind.SURFACE, body, body.surface()));
            return true;
        }
        destroy(level, ship, body);
        return true;
    }

    /**
     * Players within 16 blocks are told first. Those aboard are gathered before the ship is
     * discarded, since the search uses the ship's box and isAboard on the ship.
     */
    private static void destroy(ServerLevel level, StarshipEntity ship, Body body) {
        boolean star = body.kind() == SpaceBody.Kind.STAR;
        tellNear(level, ship.getBoundingBox(),
                Component.translatable(star ? "message.starships.hazard.destroyed"
                        : "message.starships.hazard.crushed", body.displayName()), false);
        // The box is raised by one block up and down, so entities standing on top are included.
        // Other ships are never counted as aboard.
        List<Entity> aboard = level.getEntities(ship,
                ship.getBoundingBox().inflate(0, 1, 0),
                e -> !(e instanceof StarshipEntity) && ship.isAboard(e));
        ship.discard();
        for (Entity entity : aboard) kill(level, entity, star);
    }

    /**
     * Entities that survive maximal damage are removed, unless they are players, who are left in
     * place.
     */
    private static void kill(ServerLevel level, Entity entity, boolean star) {
        entity.hurtServer(level, level.damageSources().source(star ? STAR : GAS_GIANT),
                Float.MAX_VALUE);
        if (entity.isAlive() && !(entity instanceof Player)) entity.discard();
    }

    /**
     * The same check for living, non-spectating players not aboard any ship: they are warned,
     * then dropped to the surface of a landable body or killed.
     */
    public static void checkPlayers(ServerLevel level) {
        Body body = orbitBody(level);
        if (body == null) return;
        // This is a copy because dropToSurface moves players out of this level while it is being
        // iterated.
        for (ServerPlayer player : List.copyOf(level.players())) {
            // Players on a ship share the ship's fate through checkShip instead.
            if (player.isSpectator() || !player.isAlive() || aboardAnyShip(level, player)) continue;
            double altitude = altitude(body, player.getBoundingBox());
            if (altitude >= WARNING_DISTANCE) continue;
            if (altitude >= DANGER_DISTANCE) {
                if (level.getGameTime() % WARNING_INTERVAL == 0)
                    player.sendOverlayMessage(Component.translatable(
                            "message.starships.hazard.warning", body.displayName()));
            } else if (body.landable()) {
                dropToSurface(level, player, body);
            } else {
                kill(level, player, body.kind() == SpaceBody.Kind.STAR);
            }
        }
    }

    private static boolean aboardAnyShip(ServerLevel level, Entity entity) {
        for (StarshipEntity ship : ShipRegistry.ships(level))
            if (ship.isAboard(entity)) return true;
        return false;
    }

    /** Teleports the player 40 blocks above the ground of the body's surface, with slow falling. */
    private static void dropToSurface(ServerLevel level, ServerPlayer player, Body body) {
        ServerLevel surface = level.getServer().getLevel(body.surface());
        // Without a loaded surface level nothing happens, and the player is checked again on a
        // later tick.
        if (surface == null) return;
        // The x and z from orbit are kept; only the height is taken from the surface.
        BlockPos column = BlockPos.containing(player.getX(), 0, player.getZ());
        // The chunk is loaded first so the heightmap holds real terrain rather than an empty
        // column.
        surface.getChunk(column.getX() >> 4, column.getZ() >> 4);
        int ground = surface.getHeight(Heightmap.Types.MOTION_BLOCKING,
                column.getX(), column.getZ());
        player.sendOverlayMessage(Component.translatable("message.starships.hazard.descending",
                body.displayName()));
        // 400 ticks of slow falling covers the 40-block drop, with no particles.
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 400, 0, false, false));
        // Velocity is zeroed and the facing is kept.
        player.teleport(new TeleportTransition(surface,
                new Vec3(column.getX() + 0.5, ground + 40, column.getZ() + 0.5), Vec3.ZERO,
                player.getYRot(), player.getXRot(), TeleportTransition.DO_NOTHING));
    }

    private static void tellNear(ServerLevel level, AABB box, Component message, boolean overlay) {
        for (ServerPlayer player : level.players()) {
            // Only players within 16 blocks of the box are told.
            if (!box.inflate(16.0).contains(player.position())) continue;
            if (overlay) player.sendOverlayMessage(message);
            else player.sendSystemMessage(message);
        }
    }
}
