package com.calrerel.entity;

import com.mojang.serialization.Codec;
import com.calrerel.block.SeatBlock;
import com.calrerel.combat.ShipCombat;
import com.calrerel.combat.WeaponType;
import com.calrerel.registry.ModBlocks;
import com.calrerel.ship.Habitat;
import com.calrerel.ship.ShipSensors;
import com.calrerel.ship.ShipStructure;
import com.calrerel.ship.ShipSystems;
import com.calrerel.space.Body;
import com.calrerel.space.ShipWarp;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

/**
 * A ship built from blocks: its hull is kept as a {@link ShipStructure} in
 * local coordinates and the whole thing moves, turns and collides as one
 * entity. Movement, warp and the ship's systems are driven server-side from
 * {@link #tick}.
 */
public class StarshipEntity extends Entity {
    /**
     * The hull size in cells, carried in a BlockPos.
     */
    private static final EntityDataAccessor<BlockPos> SIZE =
            SynchedEntityData.defineId(StarshipEntity.class, EntityDataSerializers.BLOCK_POS);
    private static final EntityDataAccessor<Float> YAW =
            SynchedEntityData.defineId(StarshipEntity.class, EntityDataSerializers.FLOAT);
    /** Whether this ship is a {@link Shuttle}: it carries a full 3D
     *  {@link #ORIENTATION} instead of only the {@link #YAW}. */
    private static final EntityDataAccessor<Boolean> IS_SHUTTLE =
            SynchedEntityData.defineId(StarshipEntity.class, EntityDataSerializers.BOOLEAN);
    /** A shuttle's rotation about the middle of the hull (see {@link
     *  #toWorld(Vec3, Vec3, Quaternionfc, Vec3)}). Only meaningful while
     *  {@link #IS_SHUTTLE}. */
    private static final EntityDataAccessor<Quaternionfc> ORIENTATION =
            SynchedEntityData.defineId(StarshipEntity.class, EntityDataSerializers.QUATERNION);
    /** How far the cloak has faded the hull, {@code 0} (solid) through
     *  {@code 60} (hidden). Synced so clients see the fade. */
    private static final EntityDataAccessor<Integer> CLOAK =
            SynchedEntityData.defineId(StarshipEntity.class, EntityDataSerializers.INT);
    /** The owner's UUID as a string (empty for unowned ships), synced so
     *  clients can tell who owns the ship. */
    private static final EntityDataAccessor<String> OWNER =
            SynchedEntityData.defineId(StarshipEntity.class, EntityDataSerializers.STRING);

    /** Ticks after a move during which the ship still counts as recently moved. */
    public static final int MOVING_GRACE_TICKS = 40;

    /** Degrees per second of turn per block per second of cruise speed,
     *  clamped to {@link #MIN_TURN_RATE}…{@link #MAX_TURN_RATE}. */
    public static final double TURN_PER_SPEED = 6.0;
    public static final double MIN_TURN_RATE = 10.0;
    public static final double MAX_TURN_RATE = 90.0;

    /** Tolerance for floating-point noise in a movement direction. */
    private static final double EPSILON = 1.0e-4;

    /**
     * Optional client-side hook fired when the ship moves or turns.
     * Parameters: {@code (ship, oldBoundingBox, oldCenter, oldYaw)}.
     */
    @FunctionalInterface public interface ClientMoveHook {
        void onShipMoved(StarshipEntity ship, AABB oldBoundingBox, Vec3 oldCenter, float oldYaw);
    }
    public static @org.jspecify.annotations.Nullable ClientMoveHook clientMoveHook;

    /** The ship's hull, in local coordinates; saved with the entity. */
    private @org.jspecify.annotations.Nullable ShipStructure structure;
    /**
     * Client-side cache of the render model built from {@link #structure},
     * dropped whenever the structure changes. Typed {@link Object} so this
     * class stays free of render types; unused on the server.
     */
    public @org.jspecify.annotations.Nullable Object renderCache;
    /**
     * Memoized hull cells with an exposed face, used by {@link #obstructionAt};
     * dropped whenever the structure changes.
     */
    private @org.jspecify.annotations.Nullable List<BlockPos> surface;

    /** Cruise speed in blocks per second; persisted. */
    private double cruiseSpeed;
    /** The ship's front in local coordinates, or null when it has none; persisted. */
    private @org.jspecify.annotations.Nullable Vec3 forward;

    /** Where the ship is in following a plotted course. */
    public enum Phase {
        /** Not following a course. */
        IDLE,
        /** Turning in place toward the course heading. */
        TURN,
        /** Flying toward the target with the heading held. */
        FLY,
        /** Turning onto a right angle at the end of the course. */
        FINAL_TURN
    }

    /** Client-side hook fired when a shuttle's orientation changes. */
    @FunctionalInterface public interface ClientTurnHook {
        void onShuttleTurned(StarshipEntity ship, AABB oldBoundingBox, Quaternionfc oldOrientation);
    }

    // Course state: how the ship gets to its target.
    private Phase phase = Phase.IDLE;
    /**
     * The unrounded heading the ship turns to before flying.
     */
    private float turnTarget;
    /**
     * The entity position, not the console's, that the flight ends at.
     */
    private Vec3 flyTarget = Vec3.ZERO;
    /**
     * Always a multiple of 90.
     */
    private float finalYaw;
    private @org.jspecify.annotations.Nullable BlockPos courseTarget;
    /**
     * Chooses the stopped rather than the arrived message, and marks a settle that may end stuck.
     */
    private boolean courseAborted;
    /** Ticks since the pose last changed, counted on both sides. */
    private int ticksSinceMoved = MOVING_GRACE_TICKS;
    private boolean warpReady;
    /** The warp drive's range in light-years. */
    private double warpRange = ShipWarp.DEFAULT_RANGE;
    /** Ticks until the warp fires; 0 when it isn't charging. */
    private int warpCountdown;
    /** The warp target, kept by id and looked up again when the jump fires
     *  ({@link ShipWarp#find}). */
    private String warpDestination = "";
    /** Where the ship was parked, by body id, each time it left that body. */
    private final java.util.Map<String, BlockPos> departures = new java.util.HashMap<>();
    private boolean permanent;
    /** Whether this ship can leave its star system; persisted. */
    private boolean intergalactic;
    /** Sensor level — see {@link ShipSensors}. */
    private int sensors;
    /** Ids of star systems this ship has scanned; persisted. */
    private final java.util.Set<String> scannedSystems = new java.util.LinkedHashSet<>();
    private @org.jspecify.annotations.Nullable UUID owner;
    /** This ship's weapons and other systems; persisted. */
    private ShipSystems systems = ShipSystems.NONE;
    /** The weapon types switched on; persisted. */
    private final java.util.EnumSet<WeaponType> enabledWeapons =
            java.util.EnumSet.noneOf(WeaponType.class);
    /** Whether the energy shield is up. */
    private boolean shieldsUp = true;
    /** Whether the cloak is switched on; the displayed {@link #CLOAK} level
     *  fades toward it (see {@link Cloak}). */
    private boolean cloakEngaged;
    /** Shield points remaining, capped by {@link ShipSystems#maxShield()}; persisted. */
    private int shield;
    /** Game time of the last hit taken. */
    private long lastHitTime = -1000L;
    /** Ticks until each weapon can fire again, indexed like
     *  {@link ShipSystems#weapons}. Not persisted. */
    private int[] weaponCooldowns = new int[0];
    /** The running {@link CuttingBeam} dig, or {@code null}. Not persisted. */
    public CuttingBeam.@org.jspecify.annotations.Nullable Dig dig;
    /** Where an asteroid is being moved to, if anywhere. */
    private @org.jspecify.annotations.Nullable BlockPos asteroidTarget;
    /** Whether this hull is an asteroid rather than a ship. */
    private boolean asteroid;
    /** The ship linked to this one by a {@link TractorBeam}, or {@code null}. Persisted. */
    private @org.jspecify.annotations.Nullable UUID tractorLink;
    /** Set only on a shuttle (see {@link Shuttle}). */
    public Shuttle.@org.jspecify.annotations.Nullable State shuttle;

    public StarshipEntity(EntityType<? extends StarshipEntity> type, Level level) {
        super(type, level);
        // Ships move themselves; vanilla physics never does.
        this.noPhysics = true;
    }

    public @org.jspecify.annotations.Nullable ShipStructure structure() {
        return structure;
    }

    /**
     * Installs a new hull: drops every cache derived from the old one, syncs
     * the size and rebuilds the bounding box.
     */
    public void setStructure(ShipStructure structure) {
        this.structure = structure;
        this.renderCache = null;
        this.surface = null;
        this.interior = null;
        // SIZE must be set first, because makeBoundingBox and localCenter read it.
        entityData.set(SIZE, structure.size());
        setBoundingBox(makeBoundingBox(position()));
    }

    /** The hull's yaw in degrees. */
    public float yaw() {
        // entityData is still null while the Entity constructor runs.
        return entityData == null ? 0f : entityData.get(YAW);
    }

    /**
     * The local point the hull rotates about: the middle of the footprint,
     * at floor height for a ship and at half height for a shuttle.
     */
    public Vec3 localCenter() {
        // Same guard as yaw(): fall back to a one-block size during construction.
        BlockPos size = entityData == null ? new BlockPos(1, 1, 1) : entityData.get(SIZE);
        return new Vec3(
                size.getX() / 2.0D,
                isShuttle() ? size.getY() / 2.0D : 0.0D,
                size.getZ() / 2.0D
        );
    }

    /** Local ship coordinates to world. */
    public Vec3 toWorld(Vec3 local) {
        return isShuttle()
                ? toWorld(local, position(), entityData.get(ORIENTATION), localCenter())
                : toWorld(local, position(), yaw(), localCenter());
    }

    /** The inverse of {@link #toWorld(Vec3)}. */
    public Vec3 toLocal(Vec3 world) {
        return isShuttle()
                ? toLocal(world, position(), entityData.get(ORIENTATION), localCenter())
                : toLocal(world, position(), yaw(), localCenter());
    }

    /**
     * The shuttle mapping: {@code world = center + R * (local - localCenter)}.
     */
    public static Vec3 toWorld(Vec3 local, Vec3 center, Quaternionfc rotation, Vec3 localCenter) {
        // Only the small offset from the centre is rotated in float; the centre stays a double, so
        // precision does not fall off far from the world origin.
        Vector3f v = new Vector3f(
                (float) (local.x - localCenter.x),
                (float) (local.y - localCenter.y),
                (float) (local.z - localCenter.z)
        ).rotate(rotation);
        return center.add(v.x, v.y, v.z);
    }

    /** The inverse of {@link #toWorld(Vec3, Vec3, Quaternionfc, Vec3)}. */
    public static Vec3 toLocal(Vec3 world, Vec3 center, Quaternionfc rotation, Vec3 localCenter) {
        Vector3f v = new Vector3f(
                (float) (world.x - center.x),
                (float) (world.y - center.y),
                (float) (world.z - center.z)
        ).rotate(new Quaternionf(rotation).conjugate());
        return localCenter.add(v.x, v.y, v.z);
    }

    /**
     * The hull's world rotation: the plain yaw for a ship, the full
     * orientation for a shuttle.
     */
    public Quaternionf orientation() {
        return isShuttle()
                ? new Quaternionf(entityData.get(ORIENTATION))
                : yawRotation(yaw());
    }

    /** The rotation about Y for a yaw in degrees. */
    public static Quaternionf yawRotation(float yaw) {
        // The angle is negated so this rotation agrees with the float toWorld, where a positive
        // yaw turns local +x toward world +z. At yaw 90, (1,0,0) maps to (0,0,1).
        return new Quaternionf().rotationY((float) Math.toRadians(-yaw));
    }

    /** The yaw a rotation points the local +x axis at, in degrees. */
    public static float headingOf(Quaternionfc rotation) {
        Vector3f forward = new Vector3f(1, 0, 0).rotate(rotation);
        // For a pure yaw rotation this gives back the yaw. (1,0,0) rotated to (0,0,1) yields
        // atan2(1, 0) = 90.
        return (float) Math.toDegrees(Math.atan2(forward.z, forward.x));
    }

    /** Whether a rotation keeps the hull upright. */
    public static boolean isUpright(Quaternionfc rotation) {
        // Up may tilt by no more than about 0.57 degrees, which is 1 - cos θ < 0.00005.
        return new Vector3f(0, 1, 0).rotate(rotation).y > 0.99995f;
    }

    /** Client-side: the shuttle orientation at the start of the current tick. */
    public final org.joml.Quaternionf previousOrientation = new org.joml.Quaternionf();

    /**
     * The hull's interior cells, indexed by {@link Habitat#index}; computed on
     * demand and dropped whenever the structure changes.
     */
    private @org.jspecify.annotations.Nullable BitSet interior;

    /** Client-side: the yaw seen at the previous yaw update. */
    private @org.jspecify.annotations.Nullable Float lastClientYaw;

    /** Client-side: the orientation seen at the previous orientation update. */
    private @org.jspecify.annotations.Nullable Quaternionf lastClientOrientation;

    /**
     * Optional client-side hook fired from {@link #onSyncedDataUpdated} when a
     * shuttle's {@link #ORIENTATION} changes. Parameters: {@code (ship,
     * oldBoundingBox, previousOrientation)}.
     */
    public static @org.jspecify.annotations.Nullable ClientTurnHook clientTurnHook;

    /**
     * Rotates local ship coordinates to world: {@code world = origin +
     * R_yaw(local - localCenter)}, with {@code y} only translated.
     */
    public static Vec3 toWorld(Vec3 local, Vec3 origin, float yaw, Vec3 localCenter) {
        // For example, at yaw 90 a local point one block along +x from localCenter lands one block
        // along +z from origin.
        double r = Math.toRadians(yaw);
        double c = Math.cos(r), s = Math.sin(r);
        double x = local.x - localCenter.x, z = local.z - localCenter.z;
        return new Vec3(
                origin.x + x * c - z * s,
                origin.y + local.y,
                origin.z + x * s + z * c
        );
    }

    /** The inverse of {@link #toWorld(Vec3, Vec3, float, Vec3)} — world to local ship coordinates. */
    public static Vec3 toLocal(Vec3 world, Vec3 origin, float yaw, Vec3 localCenter) {
        double r = Math.toRadians(yaw);
        double c = Math.cos(r), s = Math.sin(r);
        // This is the transpose of the rotation in toWorld, which is its inverse for a pure
        // rotation.
        double dx = world.x - origin.x, dz = world.z - origin.z;
        return new Vec3(
                localCenter.x + dx * c + dz * s,
                world.y - origin.y,
                localCenter.z - dx * s + dz * c
        );
    }

    /** The world block containing the centre of a local cell. */
    public BlockPos blockCell(BlockPos local) {
        // The cell's centre is used so float error at a face cannot round into the neighbouring
        // block.
        return BlockPos.containing(toWorld(Vec3.atCenterOf(local)));
    }

    /**
     * Whether the hull sits on the block grid: upright, at a right angle and
     * with its cells on whole block positions.
     */
    public boolean isAligned() {
        if (isShuttle() && !isUpright(entityData.get(ORIENTATION))) return false;
        float yaw = yaw();
        // The yaw must be within 0.01 degrees of a multiple of 90.
        if (Math.abs(yaw - Math.round(yaw / 90f) * 90f) > 0.01f) return false;
        // This is the world minimum corner of local cell (0,0,0); the hull is on the grid only
        // when it is a whole number. A hull 3 wide has localCenter.x = 1.5, so its position must
        // end in .5; one 4 wide needs a whole position.
        Vec3 corner = toWorld(new Vec3(0.5D, 0.0D, 0.5D)).subtract(0.5D, 0.0D, 0.5D);
        return Math.abs(corner.x - Math.round(corner.x)) < 0.01D
                && Math.abs(corner.y - Math.round(corner.y)) < 0.01D
                && Math.abs(corner.z - Math.round(corner.z)) < 0.01D;
    }

    /** The block rotation for the yaw rounded to the nearest right angle. */
    public Rotation blockRotation() {
        // floorMod makes negative quarter-turns count: yaw -90 gives -1, then 3, then
        // COUNTERCLOCKWISE_90; yaw -180 gives -2, then 2.
        return switch (Math.floorMod(Math.round(yaw() / 90f), 4)) {
            case 1 -> Rotation.CLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            case 3 -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    /**
     * The world bounding box of a local-coordinate AABB after the ship
     * rotates by {@code yaw} degrees; the {@code y} range is only translated.
     */
    private static AABB worldBox(AABB local, Vec3 origin, float yaw, Vec3 localCenter) {
        double r = Math.toRadians(yaw);
        double c = Math.cos(r), s = Math.sin(r);
        double minX = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        // Bits 0 and 1 of i pick the min or max x and z of the four corners; y needs no rotation.
        for (int i = 0; i < 4; i++) {
            double lx = (i & 1) == 0 ? local.minX : local.maxX;
            double lz = (i & 2) == 0 ? local.minZ : local.maxZ;
            double x = lx - localCenter.x, z = lz - localCenter.z;
            double wx = origin.x + x * c - z * s;
            double wz = origin.z + x * s + z * c;
            if (wx < minX) minX = wx;
            if (wz < minZ) minZ = wz;
            if (wx > maxX) maxX = wx;
            if (wz > maxZ) maxZ = wz;
        }
        return new AABB(minX, origin.y + local.minY, minZ, maxX, origin.y + local.maxY, maxZ);
    }

    @Override
    protected AABB makeBoundingBox(Vec3 pos) {
        BlockPos size = entityData == null ? new BlockPos(1, 1, 1) : entityData.get(SIZE);
        if (isShuttle()) {
            return rotatedBox(new AABB(0, 0, 0, size.getX(), size.getY(), size.getZ()),
                    pos, entityData.get(ORIENTATION), localCenter());
        }
        return worldBox(new AABB(0, 0, 0, size.getX(), size.getY(), size.getZ()), pos, yaw(), localCenter());
    }

    /**
     * The full-3D sibling of {@link #worldBox(AABB, Vec3, float, Vec3)}: the
     * axis-aligned bounds of a local-coordinate AABB after rotating it by
     * {@code rotation}.
     */
    public static AABB rotatedBox(AABB local, Vec3 origin, Quaternionfc rotation, Vec3 localCenter) {
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        // The three low bits of i pick each of the eight corners.
        for (int i = 0; i < 8; i++) {
            double lx = (i & 1) == 0 ? local.minX : local.maxX;
            double ly = (i & 2) == 0 ? local.minY : local.maxY;
            double lz = (i & 4) == 0 ? local.minZ : local.maxZ;
            Vec3 w = toWorld(new Vec3(lx, ly, lz), origin, rotation, localCenter);
            if (w.x < minX) minX = w.x;
            if (w.y < minY) minY = w.y;
            if (w.z < minZ) minZ = w.z;
            if (w.x > maxX) maxX = w.x;
            if (w.y > maxY) maxY = w.y;
            if (w.z > maxZ) maxZ = w.z;
        }
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /** The ship's cruise speed in blocks per second. */
    public double cruiseSpeed() {
        return cruiseSpeed;
    }

    public void setCruiseSpeed(double cruiseSpeed) {
        this.cruiseSpeed = cruiseSpeed;
    }

    /** Sets the ship's front in local coordinates; null when it has none. */
    public void setForward(@org.jspecify.annotations.Nullable Vec3 forward) {
        this.forward = forward;
    }

    /** The ship's front in local coords, or null. */
    public @org.jspecify.annotations.Nullable Vec3 forward() {
        return forward;
    }

    /**
     * The turn rate in degrees per second: cruise speed times
     * {@link #TURN_PER_SPEED}, clamped.
     */
    public double turnRate() {
        // Cruise 0.5 gives 3, which is raised to 10; cruise 20 gives 120, which is capped at 90.
        return Mth.clamp(cruiseSpeed * TURN_PER_SPEED, MIN_TURN_RATE, MAX_TURN_RATE);
    }

    /**
     * The local cell of the central console (the shuttle console on a
     * shuttle); {@link BlockPos#ZERO} when there is none.
     */
    public BlockPos centralConsoleOffset() {
        if (structure != null) {
            Block console = isShuttle()
                    ? ModBlocks.SHUTTLE_CONSOLE
                    : ModBlocks.CENTRAL_CONSOLE_UNIT;
            for (ShipStructure.Entry entry : structure.entries()) {
                if (entry.state().is(console)) return entry.pos();
            }
        }
        return BlockPos.ZERO;
    }

    /** The central console's cell in world coordinates. */
    public BlockPos shipPosition() {
        return blockCell(centralConsoleOffset());
    }

    /** Where the plotted course heads, while one is under way. */
    public @org.jspecify.annotations.Nullable BlockPos courseTarget() {
        // The field keeps the last target; it is hidden once the ship is idle.
        return underWay() ? courseTarget : null;
    }

    /** Whether the ship is following a course or charging its warp. */
    public boolean underWay() {
        return phase != Phase.IDLE || warpCountdown > 0;
    }

    public boolean warpReady() {
        return warpReady;
    }

    public void setWarpReady(boolean warpReady) {
        this.warpReady = warpReady;
    }

    /** Whether the warp drive is counting down to a jump. */
    public boolean chargingWarp() {
        return warpCountdown > 0;
    }

    /** Starts charging the warp toward the destination with this id (see
     *  {@link ShipWarp#find}) — null if it started, otherwise the reason it
     *  can't. */
    public @org.jspecify.annotations.Nullable String startWarp(String destinationId) {
        String problem = ShipWarp.problem(this);
        if (problem != null) return problem;
        ShipWarp.Destination destination = ShipWarp.find(this, destinationId);
        // Ids starting with "system:" are refused for range; anything else is simply unreachable.
        if (destination == null) return destinationId.startsWith("system:")
                ? "That star system is beyond the warp drive's range ("
                        + Math.round(warpRange) + " light-years)"
                : "That destination can't be reached from here";
        // Start loading the destination body's level while the warp charges.
        if (destination.body() != null && level() instanceof ServerLevel sl) {
            com.calrerel.space.GalaxyLevels.request(sl.getServer(), destination.body());
        }
        // Refuse a landing spot outside the destination's world border.
        if (destination.landAt() != null && level() instanceof ServerLevel sl) {
            ServerLevel there = sl.getServer().getLevel(destination.level());
            // The landing block's centre is tested.
            if (there != null && !there.getWorldBorder().isWithinBounds(
                    destination.landAt().getX() + 0.5, destination.landAt().getZ() + 0.5)) {
                return "Those coordinates are outside the world border";
            }
        }
        warpDestination = destinationId;
        // 60 ticks is 3 seconds of charging.
        warpCountdown = ShipWarp.CHARGE_TICKS;
        return null;
    }

    /** Remembers where the ship was parked at this body. */
    public void rememberDeparture(Body body, BlockPos consolePosition) {
        // The position is stored immutable, since callers may pass a mutable one.
        departures.put(body.id(), consolePosition.immutable());
    }

    /** Where the ship was last parked at this body, if it has been there
     *  before — see {@link #rememberDeparture}. */
    public @org.jspecify.annotations.Nullable BlockPos departureFrom(Body body) {
        return departures.get(body.id());
    }

    public double warpRange() {
        return warpRange;
    }

    public void setWarpRange(double warpRange) {
        this.warpRange = warpRange;
    }

    public boolean permanent() {
        return permanent;
    }

    public void setPermanent(boolean permanent) {
        this.permanent = permanent;
    }

    public boolean intergalactic() {
        return intergalactic;
    }

    /** Sets whether the ship can leave its star system. */
    public void setIntergalactic(boolean intergalactic) {
        this.intergalactic = intergalactic;
    }

    public int sensors() {
        return sensors;
    }

    /** Sets the sensor level — see {@link ShipSensors}. */
    public void setSensors(int sensors) {
        this.sensors = sensors;
    }

    /** The ship's scan range for its sensor level. */
    public double scanRange() {
        return ShipSensors.range(sensors);
    }

    /** Ids of the star systems this ship has scanned. */
    public java.util.Set<String> scannedSystems() {
        return java.util.Collections.unmodifiableSet(scannedSystems);
    }

    /** Records that {@code systemId} has been scanned. */
    public void markScanned(String systemId) {
        scannedSystems.add(systemId);
    }

    /** Carries another ship's state over to this one: its hull, ratings,
     *  owner, systems and scans. The yaw is rounded to a right angle. */
    public void copyFrom(StarshipEntity other) {
        permanent = other.permanent;
        intergalactic = other.intergalactic;
        sensors = other.sensors;
        scannedSystems.addAll(other.scannedSystems);
        // The yaw is set before setStructure, so the bounding box it builds uses the new yaw.
        entityData.set(YAW, Mth.wrapDegrees(Math.round(other.yaw() / 90f) * 90f));
        setStructure(other.structure);
        cruiseSpeed = other.cruiseSpeed;
        forward = other.forward;
        warpReady = other.warpReady;
        warpRange = other.warpRange;
        departures.putAll(other.departures);
        setOwner(other.owner);
        systems = other.systems;
        cloakEngaged = other.cloakEngaged;
        // The displayed level is copied as well, so the fade does not restart.
        setCloakLevel(other.cloakLevel());
        enabledWeapons.addAll(other.enabledWeapons);
        shieldsUp = other.shieldsUp;
        shield = other.shield;
        if (other.shuttle != null) {
            // A shuttle keeps its state, but not its motion.
            shuttle = other.shuttle;
            shuttle.velocity = Vec3.ZERO;
            entityData.set(IS_SHUTTLE, true);
            // The copy is set upright at the rounded yaw, dropping any tilt.
            entityData.set(ORIENTATION, yawRotation(yaw()));
            // The box must be rebuilt because IS_SHUTTLE changed after setStructure built it.
            setBoundingBox(makeBoundingBox(position()));
        }
    }

    public boolean isShuttle() {
        return entityData != null && entityData.get(IS_SHUTTLE);
    }

    /** Turns this ship into a shuttle; the first time, the hull is set
     *  upright at its current yaw and the centre moves up to half height. */
    void makeShuttle(final Shuttle.State state) {
        shuttle = state;
        // On an existing shuttle only the state is swapped; the pose is left alone.
        if (isShuttle()) return;
        Quaternionf level = yawRotation(yaw());
        entityData.set(IS_SHUTTLE, true);
        entityData.set(ORIENTATION, level);
        // The rotation centre moves from the floor to half height, so the position rises by the
        // same amount to keep the hull in place. A height of 4 lifts it by 2.
        setPos(position().add(0, entityData.get(SIZE).getY() / 2.0D, 0));
    }

    /** Sets the yaw and position directly, without carrying anything aboard. */
    void setPose(Vec3 center, float yaw) {
        entityData.set(YAW, Mth.wrapDegrees(yaw));
        setPos(center);
    }

    /**
     * Moves and rotates a shuttle to a new pose, carrying the non-player
     * entities aboard along with it and turning them with the hull.
     */
    void applyShuttlePose(final Vec3 position, final Quaternionfc rotation) {
        final Vec3 center = position();
        // The old orientation is copied before it is overwritten, so carried entities can be
        // mapped out of the old pose.
        final Quaternionf before = new Quaternionf(entityData.get(ORIENTATION));
        // Riders are found before the move, against the old box. The extra block up and down takes
        // in entities standing on the roof or just under the floor. Passengers are left out
        // because positionRider places them.
        final List<Entity> aboard = level().getEntities(this,
                getBoundingBox().inflate(0.0D, 1.0D, 0.0D),
                e -> !(e instanceof StarshipEntity)
                        && !(e instanceof Player)
                        && !e.isPassenger()
                        && isAboard(e));
        final Vec3 oldCenter = localCenter();
        // The size does not change here, so the rotation centre is the same before and after.
        final Vec3 newCenter = oldCenter;
        final List<Vec3> spots = new ArrayList<>();
        for (final Entity entity : aboard) {
            spots.add(toLocal(entity.position(), center, before, oldCenter));
        }
        entityData.set(ORIENTATION, new Quaternionf(rotation));
        // YAW follows the heading, so yaw-based code such as blockRotation keeps working on a
        // shuttle.
        entityData.set(YAW, Mth.wrapDegrees(headingOf(rotation)));
        setPos(position);
        setBoundingBox(makeBoundingBox(position));
        ticksSinceMoved = 0;
        // The look is turned by the heading change, wrapped so a turn across ±180 stays short.
        final float turn = Mth.wrapDegrees(yaw() - headingOf(before));
        for (int i = 0; i < aboard.size(); i++) {
            aboard.get(i).setPos(toWorld(spots.get(i), position, rotation, newCenter));
            aboard.get(i).setYRot(aboard.get(i).getYRot() + turn);
        }
    }

    @Override
    protected boolean canAddPassenger(final Entity entity) {
        // Only a shuttle takes a rider, and only one.
        return isShuttle() && getPassengers().isEmpty();
    }

    @Override
    protected void positionRider(final Entity passenger, final Entity.MoveFunction moveFunction) {
        // The rider sits at the shuttle's seat, wherever the hull has turned it.
        final Vec3 seat = toWorld(Shuttle.seat(this));
        moveFunction.accept(passenger, seat.x, seat.y, seat.z);
    }

    @Override
    public Vec3 getDismountLocationForPassenger(final LivingEntity passenger) {
        // The rider is let off slightly above the seat point.
        return toWorld(Shuttle.seat(this)).add(0.0D, 0.05D, 0.0D);
    }

    /** Drops any course. */
    void cancelCourse() {
        phase = Phase.IDLE;
    }

    public @org.jspecify.annotations.Nullable UUID owner() {
        return owner;
    }

    /** Sets the owner and mirrors it onto {@link #OWNER}. */
    public void setOwner(@org.jspecify.annotations.Nullable UUID owner) {
        this.owner = owner;
        entityData.set(OWNER, owner == null ? "" : owner.toString());
    }

    /** Whether {@code player} owns this ship, by the synced owner. */
    public boolean ownedBy(final net.minecraft.world.entity.player.Player player) {
        // The synced string is used, so this check also works on the client.
        return player.getStringUUID().equals(entityData.get(OWNER));
    }

    public boolean cloakEngaged() {
        return cloakEngaged;
    }

    void setCloakEngaged(final boolean engaged) {
        this.cloakEngaged = engaged;
    }

    /** The hull's displayed cloaking level (see {@link #CLOAK}). */
    public int cloakLevel() {
        return entityData.get(CLOAK);
    }

    void setCloakLevel(final int level) {
        entityData.set(CLOAK, level);
    }

    /** Whether the cloak has fully hidden the hull. */
    public boolean isCloaked() {
        return cloakLevel() >= Cloak.TRANSITION_TICKS;
    }

    /** Whether the cloak is switched on or still fading. */
    public boolean cloakActive() {
        return cloakEngaged || cloakLevel() > 0;
    }

    public ShipSystems systems() {
        return systems;
    }

    /** Sets the ship's systems; the shield is clamped to the new maximum. */
    public void setSystems(final ShipSystems systems) {
        this.systems = systems;
        // A smaller maximum cuts the current shield down to it.
        this.shield = Math.min(shield, systems.maxShield());
    }

    /** The weapon types switched on. */
    public java.util.EnumSet<WeaponType> enabledWeapons() {
        return enabledWeapons;
    }

    /** Remaining cooldown ticks per weapon, aligned with {@link
     *  ShipSystems#weapons}; reset to all-ready when the weapon count changes. */
    public int[] weaponCooldowns() {
        // The cooldowns stay indexed like the weapon list; any change in count starts every weapon
        // ready.
        if (weaponCooldowns.length != systems.weapons().size()) {
            weaponCooldowns = new int[systems.weapons().size()];
        }
        return weaponCooldowns;
    }

    public boolean shieldsUp() {
        return shieldsUp;
    }

    public void setShieldsUp(final boolean shieldsUp) {
        this.shieldsUp = shieldsUp;
    }

    /** Shield points remaining. */
    public int shield() {
        return shield;
    }

    public void setShield(final int shield) {
        this.shield = shield;
    }

    /** Game time the ship last took a hit. */
    public long lastHitTime() {
        return lastHitTime;
    }

    public void markHit(final long gameTime) {
        this.lastHitTime = gameTime;
    }

    /** Where this asteroid is being moved to, if anywhere. */
    public @org.jspecify.annotations.Nullable BlockPos asteroidTarget() {
        return asteroidTarget;
    }

    public void setAsteroidTarget(@org.jspecify.annotations.Nullable final BlockPos target) {
        // The target is stored immutable, since callers may pass a mutable one.
        this.asteroidTarget = target == null ? null : target.immutable();
    }

    /** Whether this hull is an asteroid rather than a ship. */
    public boolean isAsteroid() {
        return asteroid;
    }

    public void setAsteroid(final boolean asteroid) {
        this.asteroid = asteroid;
    }

    /** The ship linked to this one by a {@link TractorBeam}, or {@code null}. */
    public @org.jspecify.annotations.Nullable UUID tractorLink() {
        return tractorLink;
    }

    public void setTractorLink(@org.jspecify.annotations.Nullable final UUID tractorLink) {
        this.tractorLink = tractorLink;
    }

    /**
     * Swaps in a new structure without touching the synced size or bounding
     * box; every cache derived from the old structure is dropped.
     */
    public void replaceStructure(final ShipStructure structure) {
        // Nothing synced changes here, so the bounding box and localCenter still use the old size.
        this.structure = structure;
        renderCache = null;
        surface = null;
        interior = null;
    }

    /**
     * Whether the local cell lies inside the hull (see {@link Habitat}).
     * Cached against the current structure.
     */
    public boolean isInterior(final BlockPos local) {
        if (structure == null) return false;
        if (interior == null) interior = Habitat.interior(structure);
        // A cell outside the structure's size gives a negative index and counts as not interior.
        final int index = Habitat.index(structure.size(), local);
        return index >= 0 && interior.get(index);
    }

    /** One tick of warp charging: tells the crew the countdown every second
     *  and jumps at zero, waiting for the destination level if needed. */
    private void tickWarp() {
        warpCountdown--;
        if (warpCountdown > 0) {
            // A message is sent once per second with the seconds left. From 60, the player sees 2
            // and then 1.
            if (warpCountdown % 20 == 0) {
                tellCrew(Component.translatable("message.starships.warp.charging",
                        warpCountdown / 20));
            }
            return;
        }
        final ShipWarp.Destination destination = ShipWarp.find(this, warpDestination);
        // Hold the jump until the destination body's level is ready.
        if (destination != null && destination.body() != null
                && level() instanceof ServerLevel sl
                && !com.calrerel.space.GalaxyLevels.ready(sl.getServer(), destination.body())) {
            com.calrerel.space.GalaxyLevels.request(sl.getServer(), destination.body());
            // Leaving 1 makes the next tick count down to 0 and retry; underWay stays true while
            // waiting.
            warpCountdown = 1;
            return;
        }
        // A destination that can no longer be found lets the countdown end without a jump.
        if (destination != null) ShipWarp.jump(this, destination);
    }

    /** The course phase: see {@link Phase}. */
    public Phase phase() {
        return phase;
    }

    /** Whether the ship moved within the last {@link #MOVING_GRACE_TICKS} ticks. */
    public boolean recentlyMoved() {
        return ticksSinceMoved < MOVING_GRACE_TICKS;
    }

    /**
     * Plots a course that brings the central console onto {@code target}.
     * The ship first turns toward the course, flies there, then turns onto
     * the nearest right angle. Returns the refusal reason, or null when the
     * course was started.
     */
    public @org.jspecify.annotations.Nullable String plotCourse(BlockPos target) {
        if (cruiseSpeed <= 0) return "The sublight engines have no thrust "
                + "(check the engines and their power share, then rebuild the ship)";
        Vec3 consoleLocal = Vec3.atCenterOf(centralConsoleOffset());
        Vec3 here = toWorld(consoleLocal);
        Vec3 there = Vec3.atCenterOf(target);
        Vec3 across = new Vec3(there.x - here.x, 0, there.z - here.z);
        float heading = yaw();
        // Below half a block of horizontal distance the angle is unreliable, so the current yaw is
        // kept.
        if (forward != null && across.lengthSqr() > 0.25D) {
            // Turn the ship's front toward the course.
            double course = Math.toDegrees(Math.atan2(across.z, across.x));
            double nose = Math.toDegrees(Math.atan2(forward.z, forward.x));
            // Rotating the local front by this yaw points it along the course. A front of (1,0,0)
            // with the target toward +z gives 90.
            heading = (float) Mth.wrapDegrees(course - nose);
        }
        // The ship ends on a right angle, for example heading 100 ending at yaw 90. The goal is
        // computed for this final yaw, so the console lands on the target after the last turn.
        float yaw = Math.round(heading / 90f) * 90f;
        // This is the offset from the entity position to the console's centre at the final yaw;
        // subtracting it gives the position that puts the console on the target.
        Vec3 offset = toWorld(consoleLocal, Vec3.ZERO, yaw, localCenter());
        Vec3 goal = there.subtract(offset.x, offset.y, offset.z);
        // The whole hull must end up inside the world's height limits and border.
        BlockPos size = entityData.get(SIZE);
        AABB hull = worldBox(new AABB(0, 0, 0, size.getX(), size.getY(), size.getZ()), goal, yaw, localCenter());
        // getMaxY is the top block, so a hull top face may sit at getMaxY() + 1.
        if (hull.minY < level().getMinY() || hull.maxY > level().getMaxY() + 1) {
            return "That course would take the ship outside the world's height limits";
        }
        if (!level().getWorldBorder().isWithinBounds(hull.minX, hull.minZ)
                || !level().getWorldBorder().isWithinBounds(hull.maxX, hull.maxZ)) {
            return "That course would take the ship outside the world border";
        }
        if (goal.distanceTo(position()) > 10000.0D) {
            return "That course is too long (at most 10000 blocks at a time)";
        }
        // The ship flies at the unrounded heading and only turns onto finalYaw on arrival.
        turnTarget = heading;
        flyTarget = goal;
        finalYaw = yaw;
        courseTarget = target.immutable();
        courseAborted = false;
        phase = Phase.TURN;
        return null;
    }

    /** Stops the course where the ship is and turns it onto a right angle. */
    public void stopCourse() {
        courseAborted = true;
        straightenUp();
    }

    /**
     * Holds the current position and turns onto the nearest right angle.
     */
    private void straightenUp() {
        flyTarget = position();
        finalYaw = Math.round(yaw() / 90f) * 90f;
        phase = Phase.FINAL_TURN;
        // On the server the first step runs at once; the client only records the phase.
        if (level() != null && !level().isClientSide()) finishFinalTurn();
    }

    @Override
    public void tick() {
        // Client-side: remember the orientation this tick starts from.
        if (level().isClientSide() && isShuttle()) {
            previousOrientation.set(entityData.get(ORIENTATION));
        }
        super.tick();
        ticksSinceMoved++;
        if (!level().isClientSide() && structure != null) {
            // A true result ends this tick's work.
            if (com.calrerel.space.GlobeHazards.checkShip(this)) return;
            // A shuttle runs only its own tick, skipping combat, warp and the course.
            if (shuttle != null) {
                Shuttle.tick(this);
                return;
            }
            if (asteroid) {
                // Asteroids skip the ship systems; a true result ends this tick's work.
                if (TractorBeam.tickAsteroid(this)) return;
            } else {
                Cloak.tick(this);
                ShipCombat.tick(this);
                CuttingBeam.tick(this);
                ShipCargo.tick(this);
                TractorBeam.tickShip(this);
                // One of the systems may have removed the ship.
                if (isRemoved()) return;
            }
            // While the warp charges, course steps are paused.
            if (warpCountdown > 0) {
                tickWarp();
                return;
            }
            if (phase == Phase.IDLE) return;
            switch (phase) {
                case TURN -> {
                    if (turnToward(turnTarget)) phase = Phase.FLY;
                }
                case FLY -> flyStep();
                case FINAL_TURN -> finishFinalTurn();
            }
        }
    }

    /**
     * Steps the yaw one tick toward {@code target} by the turn rate, stopping
     * the course if the turn is obstructed. Returns true when the yaw has
     * reached {@code target}.
     */
    private boolean turnToward(float target) {
        float yaw = yaw();
        // wrapDegrees picks the short way round, so from 170 toward -170 the diff is 20.
        float diff = Mth.wrapDegrees(target - yaw);
        // The rate is in degrees per second and there are 20 ticks per second. At cruise 5 the
        // rate is 30 degrees per second, or 1.5 per tick.
        float step = (float) (turnRate() / 20.0);
        // The last step lands exactly on target, so the float equality in the return can succeed.
        float next = Math.abs(diff) <= step ? target : yaw + Math.signum(diff) * step;
        BlockPos hit = obstructionAt(position(), next);
        if (hit != null) {
            blocked(hit);
            return false;
        }
        applyPose(position(), next);
        return next == target;
    }

    /**
     * Moves one tick toward the fly target at cruise speed, stopping the
     * course if the move is obstructed.
     */
    private void flyStep() {
        Vec3 pos = position();
        Vec3 toGo = flyTarget.subtract(pos);
        // Blocks per tick: cruise 10 moves 0.5 blocks each tick.
        double step = cruiseSpeed / 20.0;
        // When the ship is already at the target, this is true, so a zero vector is never
        // normalised.
        boolean last = toGo.length() <= step;
        Vec3 next = last ? flyTarget : pos.add(toGo.normalize().scale(step));
        BlockPos hit = obstructionAt(next, yaw());
        if (hit != null) {
            blocked(hit);
            return;
        }
        applyPose(next, yaw());
        // The final turn only starts after the last step has actually been applied.
        if (last) phase = Phase.FINAL_TURN;
    }

    /** Turns toward the final yaw; once there, snaps onto the grid, ends the
     *  course and tells the crew. */
    private void finishFinalTurn() {
        if (turnToward(finalYaw) && phase == Phase.FINAL_TURN) {
            snapToGrid();
            phase = Phase.IDLE;
            tellCrew(Component.translatable(
                    courseAborted
                            ? "message.starships.course.stopped"
                            : "message.starships.course.arrived",
                    shipPosition().toShortString()));
        }
    }

    /** Reports an obstruction and abandons the course, settling where the
     *  ship is; if even that settling turn is blocked, the ship just stops. */
    private void blocked(final BlockPos obstruction) {
        tellCrew(Component.translatable("message.starships.course.blocked",
                obstruction.toShortString()));
        // The ship is already settling in place after an abort and even that turn is blocked.
        // Stopping here keeps the report from repeating every tick, and the yaw may stay off the
        // grid.
        if (phase == Phase.FINAL_TURN && flyTarget.equals(position()) && courseAborted) {
            phase = Phase.IDLE;
            tellCrew(Component.translatable("message.starships.course.stuck"));
            return;
        }
        courseAborted = true;
        // The course is abandoned by settling where the ship is, onto the nearest right angle.
        flyTarget = position();
        finalYaw = Math.round(yaw() / 90f) * 90f;
        phase = Phase.FINAL_TURN;
    }

    /**
     * Places the ship near {@code world}, nudged so its cells sit on whole
     * block positions.
     */
    public void placeOnGrid(final Vec3 world) {
        setPos(world);
        // The position is set first so toWorld measures the offset at the new position.
        Vec3 corner = toWorld(new Vec3(0.5D, 0.0D, 0.5D)).subtract(0.5D, 0.0D, 0.5D);
        setPos(world.add(
                Math.round(corner.x) - corner.x,
                Math.round(corner.y) - corner.y,
                Math.round(corner.z) - corner.z));
    }

    /**
     * Sets the final yaw and nudges the hull so its cells sit on whole block
     * positions.
     */
    private void snapToGrid() {
        applyPose(position(), finalYaw);
        Vec3 off = toWorld(new Vec3(0.5D, 0.0D, 0.5D)).subtract(0.5D, 0.0D, 0.5D);
        Vec3 delta = new Vec3(
                Math.round(off.x) - off.x,
                Math.round(off.y) - off.y,
                Math.round(off.z) - off.z);
        // The second move is skipped when the hull is already on the grid, so carried entities are
        // not moved twice for nothing.
        if (delta.lengthSqr() > 0.0D) applyPose(position().add(delta), finalYaw);
    }

    /**
     * Moves the hull to a new pose and carries the non-player entities
     * standing aboard along with it.
     */
    void applyPose(final Vec3 pos, final float yaw) {
        final Vec3 oldPos = position();
        final float oldYaw = yaw();
        // Riders are collected against the old box before the ship moves.
        final List<Entity> aboard = level().getEntities(this,
                getBoundingBox().inflate(0, 1, 0),
                e -> !(e instanceof StarshipEntity) && !(e instanceof Player)
                        && !e.isPassenger() && isAboard(e));
        entityData.set(YAW, Mth.wrapDegrees(yaw));
        setPos(pos);
        ticksSinceMoved = 0;
        // yaw() is the wrapped value just stored, so every carried entity uses the same yaw as the
        // hull.
        for (final Entity entity : aboard) carry(entity, oldPos, oldYaw, pos, yaw(), localCenter());
    }

    /**
     * Moves an entity from its place relative to the old pose to the same
     * place relative to the new one, turning its look with the hull.
     */
    public static void carry(Entity entity, Vec3 from, float fromYaw, Vec3 to, float toYaw, Vec3 localCenter) {
        Vec3 local = toLocal(entity.position(), from, fromYaw, localCenter);
        entity.setPos(toWorld(local, to, toYaw, localCenter));
        // The difference is wrapped: going from 170 to -170 turns by 20, not -340.
        float turn = Mth.wrapDegrees(toYaw - fromYaw);
        if (turn != 0) {
            entity.setYRot(entity.getYRot() + turn);
            entity.setYHeadRot(entity.getYHeadRot() + turn);
        }
    }

    /**
     * On the client, a small move marks the ship as recently moved and fires
     * {@link #clientMoveHook}.
     */
    @Override
    public void setPos(double x, double y, double z) {
        Vec3 oldPos = position();
        AABB oldBox = getBoundingBox();
        super.setPos(x, y, z);
        if (level() != null && level().isClientSide()) {
            Vec3 delta = position().subtract(oldPos);
            // Skip no-op updates and teleport-sized jumps.
            if (delta.lengthSqr() > 0.0D && delta.lengthSqr() < 64.0D) {
                ticksSinceMoved = 0;
                if (clientMoveHook != null && structure != null) {
                    clientMoveHook.onShipMoved(this, oldBox, oldPos, yaw());
                }
            }
        }
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        // The box is captured before super, because the hooks need the box from before this
        // change.
        AABB oldBox = getBoundingBox();
        super.onSyncedDataUpdated(accessor);
        // The client never runs setStructure, so a synced size change must rebuild the box here as
        // well.
        if (SIZE.equals(accessor)) setBoundingBox(makeBoundingBox(position()));
        if (ORIENTATION.equals(accessor) && isShuttle()) {
            setBoundingBox(makeBoundingBox(position()));
            if (level().isClientSide()) {
                ticksSinceMoved = 0;
                final Quaternionf now = new Quaternionf(entityData.get(ORIENTATION));
                // No old orientation exists on the first update, which is the initial sync, so no
                // turn is reported then.
                if (clientTurnHook != null && structure != null && lastClientOrientation != null) {
                    clientTurnHook.onShuttleTurned(this, oldBox, lastClientOrientation);
                }
                lastClientOrientation = now;
            }
            return;
        }
        // A shuttle's yaw follows its orientation, which is handled above.
        if (YAW.equals(accessor) && isShuttle()) return;
        if (YAW.equals(accessor)) {
            setBoundingBox(makeBoundingBox(position()));
            if (level().isClientSide()) {
                ticksSinceMoved = 0;
                if (clientMoveHook != null && structure != null && lastClientYaw != null) {
                    clientMoveHook.onShipMoved(this, oldBox, position(), lastClientYaw);
                }
                lastClientYaw = yaw();
            }
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(SIZE, new BlockPos(1, 1, 1));
        builder.define(YAW, 0.0f);
        builder.define(IS_SHUTTLE, false);
        builder.define(ORIENTATION, new Quaternionf());
        builder.define(CLOAK, 0);
        builder.define(OWNER, "");
    }

    /** Hull cells with at least one face not covered by another hull cell.
     *  Cached against the current structure. */
    private List<BlockPos> surface() {
        if (surface == null) {
            surface = new ArrayList<>();
            // The leading-face lists are subsets of the surface, so they must be emptied whenever
            // the surface is rebuilt. Cache resets only null the surface; this line is what
            // invalidates the per-direction lists.
            leadingFaces.clear();
            for (ShipStructure.Entry entry : structure.entries()) {
                for (Direction face : Direction.values()) {
                    // A missing neighbour means this face is exposed.
                    if (structure.get(entry.pos().relative(face)) == null) {
                        surface.add(entry.pos());
                        // Each cell is added once, however many faces it exposes.
                        break;
                    }
                }
            }
        }
        return surface;
    }

    /**
     * Surface cells with an exposed face in the direction of a move along
     * {@code (sx, sy, sz)}, memoised per direction and cleared with the
     * {@link #surface}.
     */
    private final java.util.Map<Integer, List<BlockPos>> leadingFaces = new java.util.HashMap<>();

    private List<BlockPos> leading(final int sx, final int sy, final int sz) {
        // surface() must run before the lookup below, so a rebuilt structure clears the stale
        // buckets before one can be returned.
        final List<BlockPos> surface = surface();
        // Each of sx, sy and sz is -1, 0 or 1, so the key is a base-3 number from 0 to 26 with one
        // value per direction. For example, (1, 0, -1) gives 2*9 + 1*3 + 0 = 21. The all-zero key
        // 13 never reaches here, because obstructionAt only asks when some axis moves.
        final int bucket = (sx + 1) * 9 + (sy + 1) * 3 + (sz + 1);
        return leadingFaces.computeIfAbsent(bucket, b -> {
            final List<BlockPos> out = new ArrayList<>();
            for (final BlockPos pos : surface) {
                // Only the faces along the axes being moved on count.
                if ((sx != 0 && structure.get(pos.offset(sx, 0, 0)) == null)
                        || (sy != 0 && structure.get(pos.offset(0, sy, 0)) == null)
                        || (sz != 0 && structure.get(pos.offset(0, 0, sz)) == null)) {
                    out.add(pos);
                }
            }
            return out;
        });
    }

    private static int sign(final double value) {
        // Components within EPSILON of zero count as no movement on that axis, so rounding noise
        // does not pick a leading side.
        return value > EPSILON ? 1 : value < -EPSILON ? -1 : 0;
    }

    /** The first world block that would block the hull at this pose, or null. */
    public @org.jspecify.annotations.Nullable BlockPos obstructionAt(final Vec3 pos, final float yaw) {
        if (structure == null) return null;
        // Nothing can block the hull where every nearby section is air.
        if (emptyAround(pos, yaw)) return null;
        List<BlockPos> blocks = surface();
        // This is an exact float comparison. Only a pure translation at the unchanged yaw uses the
        // leading faces; any turn tests the whole surface.
        if (yaw == yaw()) {
            // A pure move only needs the faces leading in its direction.
            final Vec3 move = pos.subtract(position());
            final double yawRad = Math.toRadians(yaw);
            // This projects the world move onto the hull's local axes, using the same inverse
            // rotation as toLocal. At yaw 90 a world move of (0, 0, 1) gives localX = 1 and localZ
            // = 0.
            final double localX = move.x * Math.cos(yawRad) + move.z * Math.sin(yawRad);
            final double localZ = -move.x * Math.sin(yawRad) + move.z * Math.cos(yawRad);
            final int sx = sign(localX);
            final int sy = sign(move.y);
            final int sz = sign(localZ);
            if (sx != 0 || sy != 0 || sz != 0) {
                blocks = leading(sx, sy, sz);
            }
        }
        final Vec3 localCenter = localCenter();
        final BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
        for (final BlockPos block : blocks) {
            // At an off-grid yaw this is the axis-aligned box around the rotated cell, which is
            // larger than the cell, so blocks near a corner can count as obstructions.
            final AABB box = worldBox(new AABB(block), pos, yaw, localCenter)
                    .deflate(0.0101);
            for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++) {
                for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++) {
                    for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                        BlockState there = level().getBlockState(cell.set(x, y, z));
                        // Air and replaceable blocks never obstruct; anything else returns the
                        // first hit in surface order, not the nearest one.
                        if (!there.isAir() && !there.canBeReplaced()) {
                            return cell.immutable();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Whether every loaded chunk section around the hull at this pose holds
     * only air; an unloaded chunk counts as not empty.
     */
    private boolean emptyAround(final Vec3 pos, final float yaw) {
        final BlockPos size = entityData.get(SIZE);
        final AABB box = worldBox(
                        new AABB(0, 0, 0, size.getX(), size.getY(), size.getZ()),
                        pos,
                        yaw,
                        localCenter())
                .inflate(1.0D);
        // The section range is clamped to the level's sections so getSectionIndexFromSectionY
        // stays in range near the height limits.
        final int minSection = Math.max(level().getMinSectionY(),
                net.minecraft.core.SectionPos.blockToSectionCoord(Mth.floor(box.minY)));
        final int maxSection = Math.min(level().getMaxSectionY(),
                net.minecraft.core.SectionPos.blockToSectionCoord(Mth.floor(box.maxY)));
        for (int x = net.minecraft.core.SectionPos.blockToSectionCoord(Mth.floor(box.minX));
                x <= net.minecraft.core.SectionPos.blockToSectionCoord(Mth.floor(box.maxX)); x++) {
            for (int z = net.minecraft.core.SectionPos.blockToSectionCoord(Mth.floor(box.minZ));
                    z <= net.minecraft.core.SectionPos.blockToSectionCoord(Mth.floor(box.maxZ)); z++) {
                // A chunk that is not fully loaded cannot be proven empty, so the caller falls
                // back to the per-block check.
                if (!(level().getChunk(x, z, net.minecraft.world.level.chunk.status.ChunkStatus.FULL, false)
                        instanceof final net.minecraft.world.level.chunk.LevelChunk chunk)) return false;
                for (int sy = minSection; sy <= maxSection; sy++) {
                    if (!chunk.getSection(level().getSectionIndexFromSectionY(sy)).hasOnlyAir()) return false;
                }
            }
        }
        return true;
    }

    /** Whether {@code entity} is within the hull's footprint, from just below
     *  its floor to just above its top. */
    public boolean isAboard(final Entity entity) {
        // This cheap reject runs before the local conversion.
        if (!getBoundingBox().inflate(0.5, 1, 0.5).intersects(entity.getBoundingBox())) return false;
        Vec3 local = toLocal(entity.position());
        BlockPos size = entityData.get(SIZE);
        // The margins are half a block past the footprint's sides, and one block below the floor
        // and above the top.
        return local.x > -0.5 && local.z > -0.5
                && local.x < size.getX() + 0.5 && local.z < size.getZ() + 0.5
                && local.y > -1.0 && local.y < size.getY() + 1.0;
    }

    /** Shows an overlay message to every player within 8 blocks of the hull.
     *  Asteroids say nothing. */
    public void tellCrew(final Component message) {
        if (asteroid) return;
        for (final Player player : level().players()) {
            if (getBoundingBox().inflate(8.0).contains(player.position())) {
                player.sendOverlayMessage(message);
            }
        }
    }

    /**
     * Adds the world-space collision boxes of the hull blocks inside
     * {@code area} to {@code out}.
     */
    public void addCollisions(final AABB area, final List<VoxelShape> out) {
        if (structure == null || !getBoundingBox().intersects(area)) return;
        if (isShuttle()) {
            addShuttleCollisions(area, out);
            return;
        }
        final Vec3 origin = position();
        final float yaw = yaw();
        final Vec3 localCenter = localCenter();
        // The area's horizontal bounds in local coordinates.
        double minX = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            double ex = (i & 1) == 0 ? area.minX : area.maxX;
            double ez = (i & 2) == 0 ? area.minZ : area.maxZ;
            Vec3 l = toLocal(new Vec3(ex, 0.0D, ez), origin, yaw, localCenter);
            if (l.x < minX) minX = l.x;
            if (l.z < minZ) minZ = l.z;
            if (l.x > maxX) maxX = l.x;
            if (l.z > maxZ) maxZ = l.z;
        }
        final BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
        // One extra cell on each side catches collision shapes that reach outside their own cell,
        // such as the tall shape of a fence.
        for (int hx = Mth.floor(minX) - 1; hx <= Mth.floor(maxX) + 1; hx++) {
            for (int hy = Mth.floor(area.minY - origin.y) - 1; hy <= Mth.floor(area.maxY - origin.y) + 1; hy++) {
                for (int hz = Mth.floor(minZ) - 1; hz <= Mth.floor(maxZ) + 1; hz++) {
                    ShipStructure.Entry entry = structure.get(cell.set(hx, hy, hz));
                    if (entry == null) continue;
                    // The shape is taken without world context, because hull blocks are not placed
                    // in the level.
                    VoxelShape shape = entry.state().getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
                    for (final AABB b : shape.toAabbs()) {
                        // At an off-grid yaw, each shape part becomes the axis-aligned box around
                        // it, so collision is slightly larger than the block.
                        AABB world = worldBox(b.move(hx, hy, hz), origin, yaw, localCenter);
                        // The tiny inflate keeps boxes that only touch the area's faces, since
                        // intersects excludes mere contact.
                        if (world.intersects(area.inflate(1.0e-7D))) {
                            out.add(Shapes.create(world));
                        }
                    }
                }
            }
        }
    }

    /**
     * The shuttle version of {@link #addCollisions}: the area is taken into
     * local coordinates through the inverse rotation and each hull box is
     * rotated back out.
     */
    private void addShuttleCollisions(AABB area, List<VoxelShape> out) {
        Vec3 origin = position();
        final Quaternionfc rotation = entityData.get(ORIENTATION);
        final Vec3 localCenter = localCenter();
        // toLocal(w) = R⁻¹·w + toLocal(0). The area is therefore rotated about the world origin by
        // the inverse, then shifted by where the world origin lands in local space.
        final AABB model = rotatedBox(area, Vec3.ZERO, new Quaternionf(rotation).conjugate(), Vec3.ZERO)
                .move(toLocal(Vec3.ZERO, origin, rotation, localCenter));
        final BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
        for (int hx = Mth.floor(model.minX) - 1; hx <= Mth.floor(model.maxX) + 1; hx++) {
            for (int hy = Mth.floor(model.minY) - 1; hy <= Mth.floor(model.maxY) + 1; hy++) {
                for (int hz = Mth.floor(model.minZ) - 1; hz <= Mth.floor(model.maxZ) + 1; hz++) {
                    final ShipStructure.Entry entry = structure.get(cell.set(hx, hy, hz));
                    if (entry == null) continue;
                    final VoxelShape shape = entry.state().getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
                    for (final AABB b : shape.toAabbs()) {
                        final AABB world = rotatedBox(b.move(hx, hy, hz), origin, rotation, localCenter);
                        if (world.intersects(area.inflate(1.0e-7D))) {
                            out.add(Shapes.create(world));
                        }
                    }
                }
            }
        }
    }

    /**
     * Collision shapes from every ship in the level that overlap
     * {@code area}, in world space.
     */
    public static List<VoxelShape> collisionsNear(Level level, AABB area) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (StarshipEntity ship : ShipRegistry.ships(level)) ship.addCollisions(area, shapes);
        return shapes;
    }

    /**
     * The nearest hull block a ray from {@code start} to {@code end} hits, as
     * a hit in world coordinates with the block position in local
     * coordinates; null when it hits none.
     */
    public @org.jspecify.annotations.Nullable BlockHitResult clip(Vec3 start, Vec3 end) {
        return clip(start, end, false);
    }

    /**
     * As {@link #clip(Vec3, Vec3)}; with {@code solidOnly}, blocks without a
     * collision shape are skipped.
     */
    public @org.jspecify.annotations.Nullable BlockHitResult clip(Vec3 start, Vec3 end, boolean solidOnly) {
        if (structure == null) return null;
        // Cheap reject: the ray must start in or cross the bounding box.
        AABB bbox = getBoundingBox();
        // A ray that starts outside the box and never crosses it cannot hit the hull.
        if (!(bbox.contains(start) || bbox.clip(start, end).isPresent())) return null;

        final Vec3 from = toLocal(start);
        final Vec3 to = toLocal(end);

        // Test every hull cell in the ray's local bounding box.
        BlockHitResult best = null;
        double bestDistSq = Double.MAX_VALUE;
        int minX = Mth.floor(Math.min(from.x, to.x));
        int minY = Mth.floor(Math.min(from.y, to.y));
        int minZ = Mth.floor(Math.min(from.z, to.z));
        int maxX = Mth.floor(Math.max(from.x, to.x));
        int maxY = Mth.floor(Math.max(from.y, to.y));
        int maxZ = Mth.floor(Math.max(from.z, to.z));
        for (int hx = minX; hx <= maxX; hx++) {
            for (int hy = minY; hy <= maxY; hy++) {
                for (int hz = minZ; hz <= maxZ; hz++) {
                    final BlockPos hull = new BlockPos(hx, hy, hz);
                    final ShipStructure.Entry entry = structure.get(hull);
                    if (!(entry == null || (solidOnly && entry.state()
                            .getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).isEmpty()))) {
                        BlockHitResult localHit = entry.state()
                                .getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO)
                                .clip(from, to, hull);
                        if (localHit != null) {
                            // The nearest hit is measured from the ray's start, in local space,
                            // where distances are the same as in the world.
                            double d = localHit.getLocation().distanceToSqr(from);
                            if (d < bestDistSq) {
                                bestDistSq = d;
                                best = localHit;
                            }
                        }
                    }
                }
            }
        }
        if (best == null) return null;

        // Only the hit location is converted to world coordinates.
        Vec3 worldHit = toWorld(best.getLocation());
        // The block position and face stay in local coordinates, so callers can look the block up
        // in the structure directly, as interact does.
        return new BlockHitResult(worldHit, best.getDirection(), best.getBlockPos(), best.isInside());
    }

    /**
     * Right-clicking the ship: finds the hull block under the crosshair and
     * uses it — seats, doors, the shuttle, and the various consoles.
     */
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        if (level().isClientSide()) return InteractionResult.SUCCESS;
        // Ray-trace the hull out to the player's block reach.
        Vec3 eye = player.getEyePosition();
        // One extra block past reach lets a hit on the far face of a block near the limit still
        // count.
        Vec3 end = eye.add(player.getViewVector(1.0F).scale(player.blockInteractionRange() + 1.0D));
        BlockHitResult hit = clip(eye, end);
        if (hit == null) return InteractionResult.PASS;
        BlockState state = structure.stateAt(hit.getBlockPos());
        // If sitting fails, the click falls through to the other uses.
        if (state.getBlock() instanceof SeatBlock && SeatEntity.sit(player, level(), this, hit.getBlockPos())) {
            return InteractionResult.SUCCESS;
        }
        // While sneaking, a door is not toggled, so the click can reach other uses.
        if (ShipDoors.isDoor(state) && !player.isSecondaryUseActive()) {
            ShipDoors.toggle(this, hit.getBlockPos());
            return InteractionResult.SUCCESS;
        }
        if ((shuttle != null || state.is(ModBlocks.SHUTTLE_CONSOLE))
                && player instanceof final net.minecraft.server.level.ServerPlayer serverPlayer) {
            final InteractionResult result = Shuttle.interact(serverPlayer, this, hit.getBlockPos(), hand);
            // On a shuttle the shuttle's answer is final.
            if (result != InteractionResult.PASS || shuttle != null) return result;
        }
        if (state.is(ModBlocks.CENTRAL_CONSOLE_UNIT)
                && player instanceof final net.minecraft.server.level.ServerPlayer serverPlayer) {
            ShipAssembler.openAssembledConsole(serverPlayer, this, hit.getBlockPos());
            return InteractionResult.SUCCESS;
        }
        if (state.is(ModBlocks.PLOTTING_CONSOLE)
                && player instanceof final net.minecraft.server.level.ServerPlayer serverPlayer) {
            ShipAssembler.openPlottingConsole(serverPlayer, this);
            return InteractionResult.SUCCESS;
        }
        if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
            if (state.is(ModBlocks.TACTICAL_CONSOLE)) {
                Tactical.open(serverPlayer, this);
                return InteractionResult.SUCCESS;
            }
            if (state.is(ModBlocks.TRACTOR_BEAM_CONSOLE)) {
                TractorBeam.open(serverPlayer, this);
                return InteractionResult.SUCCESS;
            }
            if (state.is(ModBlocks.CLOAKING_CONSOLE)) {
                Cloak.open(serverPlayer, this);
                return InteractionResult.SUCCESS;
            }
            if (state.is(ModBlocks.TRANSPORTER_PAD)) {
                Transporter.open(serverPlayer, this, hit.getBlockPos());
                return InteractionResult.SUCCESS;
            }
            if (state.is(ModBlocks.CARGO_CONTAINER)) {
                ShipCargo.open(serverPlayer, this, hit.getBlockPos());
                return InteractionResult.SUCCESS;
            }
        }
        return InteractionResult.PASS;
    }

    /** Ships take no damage as entities. */
    @Override
    public boolean hurtServer(net.minecraft.server.level.ServerLevel sl, net.minecraft.world.damagesource.DamageSource src, float amt) {
        return false;
    }

    /** Explosions don't affect the ship entity. */
    public boolean ignoreExplosion(net.minecraft.world.level.Explosion e) {
        return true;
    }

    /** Not pickable; clicks are resolved against the hull blocks instead. */
    @Override public boolean isPickable() {return false;}

    @Override public boolean isPushable() {return false;}

    @Override public net.minecraft.world.level.material.PushReaction getPistonPushReaction() {return net.minecraft.world.level.material.PushReaction.IGNORE;}

    @Override public boolean isNoGravity() {return true;}

    /** Render distance grows with the hull's size. */
    @Override public boolean shouldRenderAtSqrDistance(final double dist) {
        // AABB.getSize is the mean edge length: a 10×4×10 hull gives 8, so it renders within 96
        // blocks.
        final double size = getBoundingBox().getSize() * 4.0 + 64.0;
        return dist < size * size;
    }

    @Override
    protected void readAdditionalSaveData(final net.minecraft.world.level.storage.ValueInput input) {
        // The yaw is read before the structure, so the box built by setStructure uses it.
        entityData.set(YAW, input.getFloatOr("ship_yaw", 0f));
        input.read("structure", net.minecraft.nbt.CompoundTag.CODEC).ifPresent(tag -> {
            setStructure(ShipStructure.load(tag, level().holderLookup(net.minecraft.core.registries.Registries.BLOCK)));
        });
        cruiseSpeed = input.getDoubleOr("cruise_speed", 0.0);
        forward = input.read("forward", net.minecraft.world.phys.Vec3.CODEC).orElse(null);
        // Phase is stored by ordinal; reordering Phase changes what old saves load as.
        // Out-of-range values are clamped.
        phase = Phase.values()[net.minecraft.util.Mth.clamp(input.getIntOr("phase", 0), 0, Phase.values().length - 1)];
        turnTarget = input.getFloatOr("turn_target", 0f);
        flyTarget = input.read("fly_target", net.minecraft.world.phys.Vec3.CODEC).orElse(position());
        finalYaw = input.getFloatOr("final_yaw", 0f);
        courseTarget = input.read("course_target", net.minecraft.core.BlockPos.CODEC).orElse(null);
        courseAborted = input.getBooleanOr("course_aborted", false);
        warpReady = input.getBooleanOr("warp_ready", false);
        warpRange = input.getDoubleOr("warp_range", ShipWarp.DEFAULT_RANGE);
        warpCountdown = input.getIntOr("warp_countdown", 0);
        warpDestination = input.getStringOr("warp_destination", "");
        departures.clear();
        departures.putAll(input.read("departures", DEPARTURES_CODEC).orElse(java.util.Map.of()));
        permanent = input.getBooleanOr("permanent", false);
        intergalactic = input.getBooleanOr("intergalactic", false);
        sensors = input.getIntOr("sensors", 0);
        scannedSystems.clear();
        scannedSystems.addAll(input.read("scanned_systems",
                Codec.STRING.listOf()).orElse(java.util.List.of()));
        setOwner(input.read("owner", net.minecraft.core.UUIDUtil.CODEC).orElse(null));
        systems = input.read("systems", ShipSystems.CODEC).orElse(ShipSystems.NONE);
        cloakEngaged = input.getBooleanOr("cloak_engaged", false);
        // The cloak level is clamped to its 0 to 60 range.
        entityData.set(CLOAK, net.minecraft.util.Mth.clamp(input.getIntOr("cloak", 0), 0, Cloak.TRANSITION_TICKS));
        enabledWeapons.clear();
        for (final String name : input.read("enabled_weapons",
                Codec.STRING.listOf()).orElse(java.util.List.of())) {
            try {enabledWeapons.add(WeaponType.valueOf(name));}
            catch (final IllegalArgumentException ignored) { /* unknown weapon names are skipped */ }
        }
        shieldsUp = input.getBooleanOr("shields_up", true);
        shield = input.getIntOr("shield", 0);
        asteroid = input.getBooleanOr("asteroid", false);
        tractorLink = input.read("tractor_link", net.minecraft.core.UUIDUtil.CODEC).orElse(null);
        asteroidTarget = input.read("asteroid_target", net.minecraft.core.BlockPos.CODEC).orElse(null);
        shuttle = Shuttle.State.load(input);
        if (shuttle != null) {
            entityData.set(IS_SHUTTLE, true);
            // A save without an orientation loads upright at the saved yaw.
            entityData.set(ORIENTATION, input.read("shuttle_orientation", net.minecraft.util.ExtraCodecs.QUATERNIONF)
                    .orElse(yawRotation(yaw())));
            // The box is rebuilt after the box built by setStructure, now that the shuttle
            // orientation is known.
            setBoundingBox(makeBoundingBox(position()));
        }
    }

    @Override
    protected void addAdditionalSaveData(final net.minecraft.world.level.storage.ValueOutput output) {
        ShipCargo.flush(this);
        if (structure != null) output.store("structure", net.minecraft.nbt.CompoundTag.CODEC, structure.save());
        output.putFloat("ship_yaw", yaw());
        output.putDouble("cruise_speed", cruiseSpeed);
        if (forward != null) output.store("forward", net.minecraft.world.phys.Vec3.CODEC, forward);
        // The ordinal is written, so Phase order is part of the save format.
        output.putInt("phase", phase.ordinal());
        output.putFloat("turn_target", turnTarget);
        output.store("fly_target", net.minecraft.world.phys.Vec3.CODEC, flyTarget);
        output.putFloat("final_yaw", finalYaw);
        if (courseTarget != null) output.store("course_target", net.minecraft.core.BlockPos.CODEC, courseTarget);
        output.putBoolean("course_aborted", courseAborted);
        output.putBoolean("warp_ready", warpReady);
        output.putDouble("warp_range", warpRange);
        output.putInt("warp_countdown", warpCountdown);
        output.putString("warp_destination", warpDestination);
        output.store("departures", DEPARTURES_CODEC, departures);
        output.putBoolean("permanent", permanent);
        output.putBoolean("intergalactic", intergalactic);
        output.putInt("sensors", sensors);
        output.store("scanned_systems", Codec.STRING.listOf(),
                java.util.List.copyOf(scannedSystems));
        if (owner != null) output.store("owner", net.minecraft.core.UUIDUtil.CODEC, owner);
        output.store("systems", ShipSystems.CODEC, systems);
        output.putBoolean("cloak_engaged", cloakEngaged);
        output.putInt("cloak", cloakLevel());
        output.store("enabled_weapons", Codec.STRING.listOf(),
                enabledWeapons.stream().map(Enum::name).toList());
        output.putBoolean("shields_up", shieldsUp);
        output.putInt("shield", shield);
        output.putBoolean("asteroid", asteroid);
        if (tractorLink != null) output.store("tractor_link", net.minecraft.core.UUIDUtil.CODEC, tractorLink);
        if (asteroidTarget != null) output.store("asteroid_target", net.minecraft.core.BlockPos.CODEC, asteroidTarget);
        if (shuttle != null) {
            output.putBoolean("shuttle", true);
            shuttle.save(output);
            output.store("shuttle_orientation", net.minecraft.util.ExtraCodecs.QUATERNIONF,
                    new Quaternionf(entityData.get(ORIENTATION)));
        }
    }

    /** Saves {@link #departures}: body id to parking position. */
    private static final com.mojang.serialization.Codec<java.util.Map<String, BlockPos>> DEPARTURES_CODEC =
            com.mojang.serialization.Codec.unboundedMap(Codec.STRING, BlockPos.CODEC);
}
