// Stand-in for the host (Minecraft): net.minecraft.world.entity.item.ItemEntity, a dropped item stack lying or falling in the level.
package net.minecraft.world.entity.item;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    /** Ticks until an item left alone disappears (five minutes). */
    private static final int LIFETIME = 6000;
    private static final int INFINITE_PICKUP_DELAY = 32767;

    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
            SynchedEntityData.defineId(ItemEntity.class, EntityDataSerializers.ITEM_STACK);

    private int age;
    private int pickupDelay;
    private int health = 5;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    /** Pops out with a small random sideways push and a hop. */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.getRandom().nextDouble() * 0.2 - 0.1, 0.2,
                level.getRandom().nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityTypes.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setYRot(random.nextFloat() * 360.0F);
        setItem(stack);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY);
    }

    public ItemStack getItem() {
        return entityData.get(DATA_ITEM);
    }

    public void setItem(ItemStack stack) {
        entityData.set(DATA_ITEM, stack);
    }

    /** Named after its stack. */
    @Override
    public Component getName() {
        return getItem().getHoverName();
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    /** Falls, slides to a stop with friction, bounces a little, and despawns when old. */
    @Override
    public void tick() {
        if (getItem().isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) {
            pickupDelay--;
        }
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        // Uses the default block friction everywhere, unlike vanilla, which reads the friction of
        // the block below, so items slide farther on ice; vanilla also floats items in water and
        // lava and merges nearby stacks, which this stub does not.
        float friction = onGround() ? 0.6F * 0.98F : 0.98F;
        Vec3 d = getDeltaMovement();
        setDeltaMovement(d.x * friction, d.y * 0.98, d.z * friction);
        if (onGround() && getDeltaMovement().y < 0.0) {
            d = getDeltaMovement();
            setDeltaMovement(d.x, d.y * -0.5, d.z);
        }
        // Age always rises here; vanilla stops ageing an item whose age is set to its
        // never-despawn value.
        if (++age >= LIFETIME) {
            discard();
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Unlike vanilla, the stack's damage resistance is not consulted, so any source can hurt
        // the item.
        if (isInvulnerable() || isRemoved()) {
            return false;
        }
        health = (int) (health - amount);
        if (health <= 0) {
            discard();
        }
        return true;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Health", health);
        output.putInt("Age", age);
        output.putInt("PickupDelay", pickupDelay);
        if (!getItem().isEmpty()) {
            output.store("Item", ItemStack.CODEC, getItem());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        health = input.getIntOr("Health", 5);
        age = input.getIntOr("Age", 0);
        pickupDelay = input.getIntOr("PickupDelay", 0);
        setItem(input.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY));
        if (getItem().isEmpty()) {
            discard();
        }
    }
}
