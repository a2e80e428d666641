// Stand-in for the host (Minecraft): net.minecraft.world.entity.Entity, the base of everything that lives and moves in a level.
package net.minecraft.world.entity;

import com.google.common.collect.ImmutableList;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A pared-down entity base that keeps pose, air, no-gravity and sneaking as plain fields, where
 * the host keeps them in synched data, so none of them reaches clients. Positions change without
 * the host's chunk-section tracking or level callbacks, and a tick handles fire only. Riding,
 * teleporting and saving follow the host's outline but drop its boarding cooldown, game events and
 * many saved fields.
 */
public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    /** Below this much movement or overlap, collisions are ignored. */
    private static final double EPSILON = 1.0E-7;

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public double xo;
    public double yo;
    public double zo;
    public float yRotO;
    public float xRotO;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private float eyeHeight;
    private Pose pose = Pose.STANDING;
    protected boolean onGround;
    public boolean horizontalCollision;
    /** Moves straight through blocks (no collision in {@link #move}). */
    public boolean noPhysics;
    public double fallDistance;
    public int tickCount;
    private int remainingFireTicks;
    private int airSupply;
    private boolean noGravity;
    private boolean shiftKeyDown;
    private boolean invulnerable;
    private final Set<String> tags = new HashSet<>();
    private ImmutableList<Entity> passengers = ImmutableList.of();
    private @Nullable Entity vehicle;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private @Nullable RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.eyeHeight = dimensions.eyeHeight();
        this.airSupply = getMaxAirSupply();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0, 0.0, 0.0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    // -- Identity -------------------------------------------------------------------------------

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public Level level() {
        return level;
    }

    /** Moves the entity's reference to another level (the level's own lists are the level's business). */
    protected void setLevel(Level level) {
        this.level = level;
    }

    public RegistryAccess registryAccess() {
        return level().registryAccess();
    }

    public DamageSources damageSources() {
        return level().damageSources();
    }

    public RandomSource getRandom() {
        return random;
    }

    public Component getName() {
        return getTypeName();
    }

    protected Component getTypeName() {
        return type.getDescription();
    }

    public Set<String> entityTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    // -- Position, rotation and size ------------------------------------------------------------

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public double getEyeY() {
        return position.y + eyeHeight;
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    /** The eyes' position between last tick's place and this one's. */
    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()) + getEyeHeight(),
                Mth.lerp(partialTick, zo, getZ()));
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    /** Sets the position and rebuilds the bounding box there. */
    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
        setBoundingBox(makeBoundingBox());
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    /**
     * Changes only the position and block position, while the host's version also updates the
     * chunk position and tells the level when the entity moves between sections.
     */
    public final void setPosRaw(double x, double y, double z) {
        if (position.x != x || position.y != y || position.z != z) {
            position = new Vec3(x, y, z);
            blockPosition = BlockPos.containing(x, y, z);
        }
    }

    protected void reapplyPosition() {
        setPos(position.x, position.y, position.z);
    }

    /** Puts the entity somewhere with a look, as if it had always been there (no interpolation). */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPosRaw(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
        reapplyPosition();
    }

    public void snapTo(Vec3 pos, float yRot, float xRot) {
        snapTo(pos.x, pos.y, pos.z, yRot, xRot);
    }

    public void setOldPosAndRot() {
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) {
            this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot)) % 360.0F;
        }
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    /** Turns the entity to the given look; a relative part is added to the current one. */
    public void forceSetRotation(float yRot, boolean relativeY, float xRot, boolean relativeX) {
        setYRot(relativeY ? getYRot() + yRot : yRot);
        setYHeadRot(getYRot());
        setXRot(relativeX ? getXRot() + xRot : xRot);
        yRotO = getYRot();
        xRotO = getXRot();
    }

    /** The horizontal direction the entity faces. */
    public Direction getDirection() {
        return Direction.fromYRot(getYRot());
    }

    /** The unit vector the entity looks along. */
    public Vec3 getViewVector(float partialTick) {
        // Uses the current look whatever partialTick is, while the host interpolates pitch and yaw
        // from last tick's values when partialTick is not 1.
        double pitch = Math.toRadians(getXRot());
        double yaw = Math.toRadians(-getYRot());
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    public final AABB getBoundingBox() {
        return bb;
    }

    public final void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    protected final AABB makeBoundingBox() {
        return makeBoundingBox(position);
    }

    protected AABB makeBoundingBox(Vec3 pos) {
        return dimensions.makeBoundingBox(pos);
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    /** Re-reads the dimensions for the current pose and rebuilds the box. */
    public void refreshDimensions() {
        dimensions = getDimensions(getPose());
        eyeHeight = dimensions.eyeHeight();
        reapplyPosition();
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    // -- Movement -------------------------------------------------------------------------------

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void addDeltaMovement(Vec3 delta) {
        setDeltaMovement(deltaMovement.add(delta));
    }

    public boolean onGround() {
        return onGround;
    }

    /**
     * Whether this side moves the entity by its own physics: the server moves what it owns; a
     * client moves only its own player (its other entities follow what the server sends).
     */
    public boolean isControlledByLocalInstance() {
        // Does not consider a controlling passenger, while in the host a vehicle steered by a
        // player is run by that player's client.
        return !level().isClientSide();
    }

    public void resetFallDistance() {
        fallDistance = 0.0;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    /** Downward acceleration per tick; 0 without gravity. */
    public double getGravity() {
        return isNoGravity() ? 0.0 : getDefaultGravity();
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    protected void applyGravity() {
        double gravity = getGravity();
        if (gravity != 0.0) {
            setDeltaMovement(deltaMovement.add(0.0, -gravity, 0.0));
        }
    }

    /**
     * Moves by {@code movement}, stopped by the collision shapes of the blocks in the way (unless
     * {@link #noPhysics}); sets the collision flags, {@link #onGround} and the fall distance, and
     * zeroes the blocked parts of the delta movement.
     */
    public void move(MoverType moverType, Vec3 movement) {
        // Ignores moverType, which the host uses to trim piston pushes; the host's move also
        // applies stuck-in-block slowing, step-up and the landed block's effects, none of which
        // happen here.
        if (noPhysics) {
            setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
            horizontalCollision = false;
            onGround = false;
            return;
        }
        // Collides with block shapes only, while the host's collision also takes in the world
        // border.
        Vec3 allowed = collide(movement);
        if (allowed.lengthSqr() > EPSILON) {
            setPos(getX() + allowed.x, getY() + allowed.y, getZ() + allowed.z);
        }
        boolean blockedX = Math.abs(movement.x - allowed.x) > 1.0E-5;
        boolean blockedZ = Math.abs(movement.z - allowed.z) > 1.0E-5;
        horizontalCollision = blockedX || blockedZ;
        boolean verticalCollision = movement.y != allowed.y;
        onGround = verticalCollision && movement.y < 0.0;
        if (onGround) {
            checkFallDamage(fallDistance);
            fallDistance = 0.0;
        } else if (allowed.y < 0.0) {
            fallDistance -= allowed.y;
        }
        if (horizontalCollision || verticalCollision) {
            Vec3 d = getDeltaMovement();
            // A vertical hit always zeroes the y motion here, while in the host the block landed
            // on decides, so a slime block bounces.
            setDeltaMovement(blockedX ? 0.0 : d.x, verticalCollision ? 0.0 : d.y, blockedZ ? 0.0 : d.z);
        }
    }

    /** Called on landing with the distance fallen; living entities take fall damage. */
    protected void checkFallDamage(double fallen) {
    }

    /** How much of {@code movement} the bounding box can make before it hits something. */
    private Vec3 collide(Vec3 movement) {
        AABB box = getBoundingBox();
        // Shapes of entities that are solid to this one (none of the stand-in's); the host's
        // collision pass starts from this list and the block shapes are added to it.
        List<VoxelShape> entityColliders = new ArrayList<>();
        if (movement.lengthSqr() == 0.0) {
            return movement;
        }
        List<VoxelShape> shapes = new ArrayList<>(entityColliders);
        addBlockCollisions(box.expandTowards(movement), shapes);
        return collideWithShapes(movement, box, shapes);
    }

    /** The collision shapes of the blocks touching {@code area}, moved to world coordinates. */
    private void addBlockCollisions(AABB area, List<VoxelShape> out) {
        int x0 = Mth.floor(area.minX - EPSILON) - 1;
        int y0 = Mth.floor(area.minY - EPSILON) - 1;
        int z0 = Mth.floor(area.minZ - EPSILON) - 1;
        int x1 = Mth.floor(area.maxX + EPSILON) + 1;
        int y1 = Mth.floor(area.maxY + EPSILON) + 1;
        int z1 = Mth.floor(area.maxZ + EPSILON) + 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    pos.set(x, y, z);
                    BlockState state = level().getBlockState(pos);
                    if (state.isAir()) {
                        continue;
                    }
                    for (AABB box : state.getCollisionShape(level(), pos).toAabbs()) {
                        AABB world = box.move(x, y, z);
                        if (world.intersects(area)) {
                            out.add(Shapes.create(world));
                        }
                    }
                }
            }
        }
    }

    /** Clips the movement axis by axis: Y first, then the larger horizontal axis. */
    public static Vec3 collideWithShapes(Vec3 movement, AABB box, List<VoxelShape> shapes) {
        List<AABB> boxes = new ArrayList<>();
        for (VoxelShape shape : shapes) {
            boxes.addAll(shape.toAabbs());
        }
        double dx = movement.x;
        double dy = movement.y;
        double dz = movement.z;
        if (dy != 0.0) {
            dy = clip(boxes, box, dy, 1);
            box = box.move(0.0, dy, 0.0);
        }
        boolean zFirst = Math.abs(dx) < Math.abs(dz);
        if (zFirst && dz != 0.0) {
            dz = clip(boxes, box, dz, 2);
            box = box.move(0.0, 0.0, dz);
        }
        if (dx != 0.0) {
            dx = clip(boxes, box, dx, 0);
            box = box.move(dx, 0.0, 0.0);
        }
        if (!zFirst && dz != 0.0) {
            dz = clip(boxes, box, dz, 2);
        }
        return new Vec3(dx, dy, dz);
    }

    /** Shortens {@code delta} along axis 0 (x), 1 (y) or 2 (z) so {@code box} stops at the first box in the way. */
    private static double clip(List<AABB> boxes, AABB box, double delta, int axis) {
        for (AABB o : boxes) {
            if (!overlaps(o, box, axis == 0 ? 1 : 0) || !overlaps(o, box, axis == 2 ? 1 : 2)) {
                continue;
            }
            double oMin = min(o, axis);
            double oMax = max(o, axis);
            if (delta > 0.0 && oMin >= max(box, axis) - EPSILON) {
                delta = Math.min(delta, oMin - max(box, axis));
            } else if (delta < 0.0 && oMax <= min(box, axis) + EPSILON) {
                delta = Math.max(delta, oMax - min(box, axis));
            }
        }
        return Math.abs(delta) < EPSILON ? 0.0 : delta;
    }

    private static boolean overlaps(AABB a, AABB b, int axis) {
        return max(a, axis) - EPSILON > min(b, axis) && min(a, axis) + EPSILON < max(b, axis);
    }

    private static double min(AABB b, int axis) {
        return axis == 0 ? b.minX : axis == 1 ? b.minY : b.minZ;
    }

    private static double max(AABB b, int axis) {
        return axis == 0 ? b.maxX : axis == 1 ? b.maxY : b.maxZ;
    }

    /** Same-level teleport by coordinates, keeping the look. */
    public void teleportTo(double x, double y, double z) {
        // Dismounts, does not move riders and runs on either side, while the host's teleportTo
        // acts only in a server level and moves the riders along.
        stopRiding();
        snapTo(x, y, z, getYRot(), getXRot());
        resetFallDistance();
    }

    /**
     * Moves the entity as {@code transition} says. Within a level the entity itself moves; into
     * another level a copy with the same UUID is made there and this one is removed, and the copy
     * is returned.
     */
    public @Nullable Entity teleport(TeleportTransition transition) {
        if (!(level() instanceof ServerLevel from) || isRemoved()) {
            return null;
        }
        ServerLevel to = transition.newLevel();
        Vec3 pos = transition.position();
        if (to == from) {
            stopRiding();
            snapTo(pos.x, pos.y, pos.z, transition.yRot(), transition.xRot());
            setDeltaMovement(transition.deltaMovement());
            resetFallDistance();
            transition.postTeleportTransition().onTransition(this);
            return this;
        }
        // Lets riders off and leaves them behind, while the host's cross-level teleport takes them
        // along and mounts them again on the copy.
        ejectPassengers();
        stopRiding();
        Entity copy = type.create(to, EntitySpawnReason.DIMENSION_TRAVEL);
        if (copy == null) {
            return null;
        }
        copy.restoreFrom(this);
        copy.snapTo(pos.x, pos.y, pos.z, transition.yRot(), transition.xRot());
        copy.setDeltaMovement(transition.deltaMovement());
        copy.resetFallDistance();
        to.addDuringTeleport(copy);
        setRemoved(RemovalReason.CHANGED_DIMENSION);
        transition.postTeleportTransition().onTransition(copy);
        return copy;
    }

    /** Copies everything saved from {@code old} (its UUID included) into this entity. */
    public void restoreFrom(Entity old) {
        TagValueOutput output = TagValueOutput.createWithoutContext(ProblemReporter.DISCARDING);
        old.saveWithoutId(output);
        load(TagValueInput.create(ProblemReporter.DISCARDING, registryAccess(), output.buildResult()));
    }

    // -- Ticking --------------------------------------------------------------------------------

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        // Handles fire only, while the host's base tick also puts out fire in water, burns in
        // lava, and handles freezing and falling out of the world.
        if (remainingFireTicks > 0) {
            if (fireImmune()) {
                remainingFireTicks = 0;
            } else {
                if (remainingFireTicks % 20 == 0 && level() instanceof ServerLevel server) {
                    hurtServer(server, damageSources().onFire(), 1.0F);
                }
                remainingFireTicks--;
            }
        }
    }

    /** A passenger's tick: it has no motion of its own and sits where its vehicle puts it. */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (isPassenger()) {
            getVehicle().positionRider(this);
        }
    }

    // -- Riding ---------------------------------------------------------------------------------

    public List<Entity> getPassengers() {
        return passengers;
    }

    public @Nullable Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public @Nullable Entity getVehicle() {
        return vehicle;
    }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.vehicle != null) {
            root = root.vehicle;
        }
        return root;
    }

    /**
     * Mounts {@code vehicle}. Fails on the current vehicle or a loop of riders; without
     * {@code force} the rider must be able to ride and the vehicle must take it.
     */
    public boolean startRiding(Entity vehicle, boolean force, boolean sendEventAndTriggers) {
        // Does not read sendEventAndTriggers, which the host uses to send a mount game event and
        // riding triggers.
        if (vehicle == this.vehicle || vehicle == this || vehicle.isRemoved()) {
            return false;
        }
        for (Entity e = vehicle; e.vehicle != null; e = e.vehicle) {
            if (e.vehicle == this) {
                return false;
            }
        }
        if (!force && (!canRide(vehicle) || !vehicle.canAddPassenger(this))) {
            return false;
        }
        if (isPassenger()) {
            stopRiding();
        }
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        vehicle.positionRider(this);
        return true;
    }

    protected boolean canRide(Entity vehicle) {
        // Has no boarding cooldown, while the host also refuses while the cooldown set on
        // dismounting runs.
        return !isShiftKeyDown();
    }

    /**
     * Sets no boarding cooldown and sends no dismount game event, both of which the host does.
     */
    public void stopRiding() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.removePassenger(this);
        }
    }

    public void ejectPassengers() {
        for (int i = passengers.size() - 1; i >= 0; i--) {
            passengers.get(i).stopRiding();
        }
    }

    protected void addPassenger(Entity passenger) {
        if (passenger.getVehicle() != this) {
            throw new IllegalStateException("Use x.startRiding(y), not y.addPassenger(x)");
        }
        // Always appends, while on the server the host puts a player ahead of a non-player first
        // passenger.
        passengers = ImmutableList.<Entity>builder().addAll(passengers).add(passenger).build();
    }

    protected void removePassenger(Entity passenger) {
        if (passenger.getVehicle() == this) {
            throw new IllegalStateException("Use x.stopRiding(y), not y.removePassenger(x)");
        }
        List<Entity> rest = new ArrayList<>(passengers);
        rest.remove(passenger);
        passengers = ImmutableList.copyOf(rest);
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    public final void positionRider(Entity passenger) {
        positionRider(passenger, Entity::setPos);
    }

    protected void positionRider(Entity passenger, MoveFunction moveFunction) {
        if (hasPassenger(passenger)) {
            // Uses only the vehicle's attachment point, while the host also subtracts the rider's
            // own vehicle attachment offset.
            Vec3 at = position().add(getPassengerAttachmentPoint(passenger, dimensions, 1.0F));
            moveFunction.accept(passenger, at.x, at.y, at.z);
        }
    }

    /** Where a rider sits, relative to this entity's position: on top by default. */
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return new Vec3(0.0, dimensions.height(), 0.0);
    }

    /** Where a rider is let off: by default on top of this entity. */
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(getX(), getBoundingBox().maxY, getZ());
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    // -- Removal --------------------------------------------------------------------------------

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    /** Marks the entity removed; it leaves its level at once (as the host's level callback does). Riders are let off. */
    public final void setRemoved(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
        if (removalReason.shouldDestroy()) {
            stopRiding();
        }
        ejectPassengers();
        level.entityRemoved(this);
    }

    protected void unsetRemoved() {
        removalReason = null;
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public enum RemovalReason {
        KILLED(true),
        DISCARDED(true),
        UNLOADED_TO_CHUNK(false),
        UNLOADED_WITH_PLAYER(false),
        CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() {
            return destroy;
        }
    }

    // -- Damage, fire and air -------------------------------------------------------------------

    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public boolean fireImmune() {
        return type.fireImmune();
    }

    public void igniteForSeconds(float seconds) {
        setRemainingFireTicks(Math.max(remainingFireTicks, Mth.floor(seconds * 20.0F)));
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0 && !fireImmune();
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int airSupply) {
        this.airSupply = airSupply;
    }

    public boolean ignoreExplosion(Explosion explosion) {
        return false;
    }

    // -- Interaction and traits -----------------------------------------------------------------

    /** A player right-clicks this entity at {@code location} (relative to it). */
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        return InteractionResult.PASS;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public PushReaction getPistonPushReaction() {
        return PushReaction.NORMAL;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean shouldRenderAtSqrDistance(double distance) {
        // Has no NaN fallback and no view-distance scale, both of which the host's check applies
        // to the box size.
        double size = getBoundingBox().getSize() * 64.0;
        return distance < size * size;
    }

    /**
     * Plays nothing, while the host plays the sound at the entity unless it is silent.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {
    }

    // -- Saving ---------------------------------------------------------------------------------

    public void saveWithoutId(ValueOutput output) {
        output.store("Pos", Vec3.CODEC, position());
        output.store("Motion", Vec3.CODEC, getDeltaMovement());
        // Writes Yaw and Pitch as separate floats, while the host saves both in one Rotation list
        // and also saves passengers, custom name and other fields that are left out here.
        output.putFloat("Yaw", getYRot());
        output.putFloat("Pitch", getXRot());
        output.putDouble("fall_distance", fallDistance);
        output.putInt("Fire", remainingFireTicks);
        output.putInt("Air", airSupply);
        output.putBoolean("OnGround", onGround);
        output.putBoolean("Invulnerable", invulnerable);
        output.store("UUID", UUIDUtil.CODEC, uuid);
        if (noGravity) {
            output.putBoolean("NoGravity", true);
        }
        if (!tags.isEmpty()) {
            output.store("Tags", Codec.STRING.listOf(), List.copyOf(tags));
        }
        addAdditionalSaveData(output);
    }

    /** Reads what {@link #saveWithoutId} wrote; the position is in place before the subclass reads. */
    public void load(ValueInput input) {
        Vec3 pos = input.read("Pos", Vec3.CODEC).orElse(Vec3.ZERO);
        // Takes motion as saved, while the host zeroes any part above 10 in size and rejects a
        // non-finite position or rotation.
        setDeltaMovement(input.read("Motion", Vec3.CODEC).orElse(Vec3.ZERO));
        setPosRaw(pos.x, pos.y, pos.z);
        setYRot(input.getFloatOr("Yaw", 0.0F));
        setXRot(input.getFloatOr("Pitch", 0.0F));
        setOldPosAndRot();
        setYHeadRot(getYRot());
        fallDistance = input.getDoubleOr("fall_distance", 0.0);
        remainingFireTicks = input.getIntOr("Fire", 0);
        airSupply = input.getIntOr("Air", getMaxAirSupply());
        onGround = input.getBooleanOr("OnGround", false);
        invulnerable = input.getBooleanOr("Invulnerable", false);
        input.read("UUID", UUIDUtil.CODEC).ifPresent(this::setUUID);
        noGravity = input.getBooleanOr("NoGravity", false);
        tags.clear();
        tags.addAll(input.read("Tags", Codec.STRING.listOf()).orElse(List.of()));
        reapplyPosition();
        readAdditionalSaveData(input);
        reapplyPosition();
    }

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " " + type + " at " + position + (isRemoved() ? " removed" : "") + "]";
    }
}
