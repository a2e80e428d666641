// Stand-in for the host (Minecraft): net.minecraft.world.entity.Mob, a living entity driven by goals, with a target, a home and a navigation.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Runs target goals, other goals and navigation on each server tick, but without the game's
 * separate move, look and jump controls.
 */
public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected final PathNavigation navigation;
    protected int ambientSoundTime;
    private @Nullable LivingEntity target;
    private boolean persistenceRequired;
    private BlockPos homePosition = BlockPos.ZERO;
    private int homeRadius = -1;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new PathNavigation(this);
        if (level != null && !level.isClientSide()) {
            registerGoals();
        }
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected void registerGoals() {
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public @Nullable LivingEntity getTarget() {
        return target;
    }

    public void setTarget(@Nullable LivingEntity target) {
        this.target = target;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    // -- Home (restriction area) ----------------------------------------------------------------

    public void setHomeTo(BlockPos pos, int radius) {
        this.homePosition = pos;
        this.homeRadius = radius;
    }

    public BlockPos getHomePosition() {
        return homePosition;
    }

    public boolean hasHome() {
        return homeRadius != -1;
    }

    public boolean isWithinHome() {
        return isWithinHome(blockPosition());
    }

    public boolean isWithinHome(BlockPos pos) {
        return !hasHome() || homePosition.distSqr(pos) < (double) homeRadius * homeRadius;
    }

    // -- Interaction and fighting ---------------------------------------------------------------

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        if (!isAlive()) {
            return InteractionResult.PASS;
        }
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** A melee hit for the ATTACK_DAMAGE attribute. */
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Deals only the ATTACK_DAMAGE amount, with none of the game's knockback, enchantment or
        // fire effects.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        return target.hurtServer(level, damageSources().mobAttack(this), damage);
    }

    /** Turns body and head towards {@code entity}. */
    public void lookAt(Entity entity, float maxYRot, float maxXRot) {
        // Snaps straight to the target and ignores maxYRot and maxXRot, where the game turns by at
        // most those degrees per call.
        double dx = entity.getX() - getX();
        double dz = entity.getZ() - getZ();
        double dy = entity.getEyeY() - getEyeY();
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        setYRot(yaw);
        setYHeadRot(yaw);
        setXRot(pitch);
    }

    // -- Sounds ---------------------------------------------------------------------------------

    public int getAmbientSoundInterval() {
        return 80;
    }

    protected @Nullable SoundEvent getAmbientSound() {
        return null;
    }

    public void playAmbientSound() {
        SoundEvent sound = getAmbientSound();
        if (sound != null) {
            playSound(sound, getSoundVolume(), getVoicePitch());
        }
    }

    // -- Ticking --------------------------------------------------------------------------------

    @Override
    public void baseTick() {
        super.baseTick();
        if (isAlive() && random.nextInt(1000) < ambientSoundTime++) {
            ambientSoundTime = -getAmbientSoundInterval();
            playAmbientSound();
        }
    }

    /** Targets first, then the other goals, then the walk they asked for. */
    @Override
    protected void serverAiStep() {
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("PersistenceRequired", persistenceRequired);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        persistenceRequired = input.getBooleanOr("PersistenceRequired", false);
    }
}
