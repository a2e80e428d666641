// Stand-in for the host (Minecraft): net.minecraft.world.entity.LivingEntity, an entity with health, attributes, effects, equipment and air.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Keeps health, attributes, effects, equipment, air and a simple walk with gravity, but leaves out
 * much of the game's class: no armour or resistance cuts damage, hits give no knockback, and there
 * is no swimming, lava movement or elytra gliding.
 */
public abstract class LivingEntity extends Entity {
    /** The health, synced so the clients' copies show it. */
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID =
            SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    protected final EntityEquipment equipment = new EntityEquipment();
    private boolean dead;
    public int deathTime;
    public int hurtTime;
    public int invulnerableTime;
    private float lastHurt;
    private @Nullable LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private float yHeadRot;
    private float speed;
    /** Movement input: sideways and forward, each -1..1, set by the AI or the player. */
    public float xxa;
    public float zza;
    protected boolean jumping;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.entityData.set(DATA_HEALTH_ID, getMaxHealth());
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.SCALE)
                .add(Attributes.GRAVITY)
                .add(Attributes.SAFE_FALL_DISTANCE)
                .add(Attributes.FALL_DAMAGE_MULTIPLIER);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    // -- Attributes and size --------------------------------------------------------------------

    public AttributeMap getAttributes() {
        return attributes;
    }

    public @Nullable AttributeInstance getAttribute(Attribute attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Attribute attribute) {
        return attributes.getValue(attribute);
    }

    /** The SCALE attribute; 1 while the attributes are not there yet (during construction). */
    public float getScale() {
        if (attributes == null || getAttribute(Attributes.SCALE) == null) {
            return 1.0F;
        }
        return (float) getAttributeValue(Attributes.SCALE);
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return getDefaultDimensions(pose).scale(getScale());
    }

    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return getType().getDimensions();
    }

    /** The walking speed used by {@link #travel}: set by a mob's navigation or from a player's attribute. */
    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    protected double getDefaultGravity() {
        return getAttributeValue(Attributes.GRAVITY);
    }

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    // -- Health and damage ----------------------------------------------------------------------

    public float getHealth() {
        return entityData.get(DATA_HEALTH_ID);
    }

    public void setHealth(float health) {
        entityData.set(DATA_HEALTH_ID, Math.max(0.0F, Math.min(getMaxHealth(), health)));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return isInvulnerable();
    }

    /**
     * Takes damage on the server. For 10 ticks after a hit only the part of a bigger hit above the
     * last one gets through. Records the attacker; dies at 0 health.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying() || isRemoved()) {
            return false;
        }
        if (amount <= 0.0F) {
            return false;
        }
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            actuallyHurt(level, source, amount - lastHurt);
            lastHurt = amount;
        } else {
            actuallyHurt(level, source, amount);
            lastHurt = amount;
            invulnerableTime = 20;
            hurtTime = 10;
        }
        if (source.getEntity() instanceof LivingEntity attacker && attacker != this) {
            setLastHurtByMob(attacker);
        }
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /**
     * Health drops by the whole amount here, where the game first lowers it for armour,
     * enchantments, effects and absorption.
     */
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        setHealth(getHealth() - amount);
    }

    /** Marks the entity dead; a non-player is removed 20 ticks later (by the server). */
    public void die(DamageSource source) {
        // Only marks the entity dead and sets the pose, where the game also drops loot and
        // experience and credits the killer.
        if (isRemoved() || dead) {
            return;
        }
        dead = true;
        setPose(Pose.DYING);
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide() && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    public @Nullable LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    @Override
    protected void checkFallDamage(double fallen) {
        if (hasEffect(MobEffects.SLOW_FALLING)) {
            return;
        }
        double over = fallen - getAttributeValue(Attributes.SAFE_FALL_DISTANCE);
        int damage = (int) Math.ceil(over * getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER));
        if (damage > 0 && level() instanceof ServerLevel server) {
            hurtServer(server, damageSources().fall(), damage);
        }
    }

    /**
     * Null in this stub, where the game gives a generic hurt sound; getDeathSound likewise gives
     * null in place of a generic death sound.
     */
    protected @Nullable SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    protected @Nullable SoundEvent getDeathSound() {
        return null;
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    public float getVoicePitch() {
        return (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F;
    }

    // -- Effects --------------------------------------------------------------------------------

    /** Adds the effect, or updates the one already there. */
    public boolean addEffect(MobEffectInstance effect) {
        // The game also applies an effect's attribute modifiers when it is added; this stub only
        // stores the effect, so effects change no attributes.
        MobEffectInstance current = activeEffects.get(effect.getEffect());
        if (current == null) {
            activeEffects.put(effect.getEffect(), effect);
            return true;
        }
        return current.update(effect);
    }

    public boolean hasEffect(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    protected void tickEffects() {
        activeEffects.values().removeIf(effect -> !effect.tick());
    }

    // -- Equipment ------------------------------------------------------------------------------

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.get(slot);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.set(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand.asEquipmentSlot());
    }

    // -- Air ------------------------------------------------------------------------------------

    /** The supply after one tick out of water: 4 more, up to the maximum. */
    protected int increaseAirSupply(int currentSupply) {
        return Math.min(currentSupply + 4, getMaxAirSupply());
    }

    /** Whether the block at the eyes holds a fluid (the stand-in does not tell water from lava here). */
    protected boolean isEyeInFluid() {
        return !level().getFluidState(BlockPos.containing(getX(), getEyeY(), getZ())).isEmpty();
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator() && !onClimbable();
    }

    // -- Climbing and gliding -------------------------------------------------------------------

    /** Whether the block at the feet can be climbed (ladders, vines, ...). */
    public boolean onClimbable() {
        if (isSpectator()) {
            return false;
        }
        return level().getBlockState(blockPosition()).is(BlockTags.CLIMBABLE);
    }

    public boolean isFallFlying() {
        // Always false in this stub, unlike the game, where it reports elytra gliding.
        return false;
    }

    // -- Riding ---------------------------------------------------------------------------------

    /** Leaving a vehicle puts the entity where the vehicle lets it off. */
    @Override
    public void stopRiding() {
        Entity vehicle = getVehicle();
        super.stopRiding();
        if (vehicle != null && vehicle != getVehicle() && !level().isClientSide() && !isRemoved()) {
            Vec3 at = vehicle.getDismountLocationForPassenger(this);
            snapTo(at.x, at.y, at.z, getYRot(), getXRot());
        }
    }

    // -- Ticking --------------------------------------------------------------------------------

    @Override
    public void baseTick() {
        super.baseTick();
        if (isAlive() && level() instanceof ServerLevel server) {
            // Unlike the game, no water breathing effect or Respiration enchantment slows or stops
            // the loss of air.
            if (isEyeInFluid()) {
                setAirSupply(getAirSupply() - 1);
                if (getAirSupply() == -20) {
                    setAirSupply(0);
                    hurtServer(server, damageSources().drown(), 2.0F);
                }
            } else if (getAirSupply() < getMaxAirSupply()) {
                setAirSupply(increaseAirSupply(getAirSupply()));
            }
        }
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) {
            lastHurtByMob = null;
        }
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (isDeadOrDying()) {
            tickDeath();
        }
        tickEffects();
    }

    @Override
    public void tick() {
        super.tick();
        if (!isRemoved()) {
            equipment.tick(this);
            aiStep();
        }
    }

    /** One step of thinking (mobs) and moving. */
    public void aiStep() {
        if (isDeadOrDying()) {
            xxa = 0.0F;
            zza = 0.0F;
            jumping = false;
        } else if (level() instanceof ServerLevel) {
            serverAiStep();
        }
        // A rider is put in place by its vehicle; an entity this side doesn't move follows what is sent.
        if (isPassenger() || !isControlledByLocalInstance()) {
            return;
        }
        if (jumping && onGround()) {
            jumpFromGround();
        }
        travel(new Vec3(xxa, 0.0, zza));
    }

    @Override
    public void rideTick() {
        super.rideTick();
        resetFallDistance();
    }

    protected void serverAiStep() {
    }

    protected void jumpFromGround() {
        Vec3 d = getDeltaMovement();
        // A fixed 0.42 upward speed; the game scales the jump by the block underfoot and Jump
        // Boost, and adds a forward push when sprinting.
        setDeltaMovement(d.x, Math.max(0.42, d.y), d.z);
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    /**
     * Walks by {@code input} (sideways, up, forward in the entity's frame), moves with collision,
     * then applies gravity and drag. Slow falling caps the fall; climbable blocks slow it.
     */
    protected void travel(Vec3 input) {
        if (noPhysics) {
            move(MoverType.SELF, getDeltaMovement());
            return;
        }
        // Ground friction is a fixed 0.6 for every block, unlike the game, which takes it from the
        // block below, so ice and slime feel no different here.
        float friction = onGround() ? 0.6F * 0.91F : 0.91F;
        float speed = onGround() ? getSpeed() * (0.21600002F / (friction * friction * friction)) : 0.02F;
        moveRelative(speed, input);
        if (onClimbable()) {
            Vec3 d = getDeltaMovement();
            setDeltaMovement(clamp(d.x, 0.15), Math.max(d.y, -0.15), clamp(d.z, 0.15));
            resetFallDistance();
        }
        move(MoverType.SELF, getDeltaMovement());
        Vec3 d = getDeltaMovement();
        if (horizontalCollision && onClimbable()) {
            d = new Vec3(d.x, 0.2, d.z);
        }
        double gravity = getGravity();
        if (d.y <= 0.0 && hasEffect(MobEffects.SLOW_FALLING)) {
            gravity = Math.min(gravity, 0.01);
            resetFallDistance();
        }
        setDeltaMovement(d.x * friction, (d.y - gravity) * 0.98, d.z * friction);
    }

    private static double clamp(double value, double limit) {
        return Math.max(-limit, Math.min(limit, value));
    }

    /** Adds {@code input} turned by the yaw and scaled to {@code speed} to the delta movement. */
    public void moveRelative(float speed, Vec3 input) {
        double lengthSqr = input.lengthSqr();
        if (lengthSqr < 1.0E-7) {
            return;
        }
        Vec3 scaled = (lengthSqr > 1.0 ? input.normalize() : input).scale(speed);
        double sin = Math.sin(Math.toRadians(getYRot()));
        double cos = Math.cos(Math.toRadians(getYRot()));
        addDeltaMovement(new Vec3(scaled.x * cos - scaled.z * sin, scaled.y, scaled.z * cos + scaled.x * sin));
    }

    // -- Saving ---------------------------------------------------------------------------------

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Active effects are not written, so they are lost on reload, unlike the game, which saves
        // them with the entity.
        attributes.save(output.child("attributes"));
        output.putFloat("Health", getHealth());
        output.putInt("DeathTime", deathTime);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        attributes.load(input.childOrEmpty("attributes"));
        refreshDimensions();
        setHealth(input.getFloatOr("Health", getMaxHealth()));
        deathTime = input.getIntOr("DeathTime", 0);
    }
}
