// Stand-in for the host (Minecraft): net.minecraft.world.entity.projectile.Projectile, something flying with an owner that reacts to what it hits.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.jspecify.annotations.Nullable;

public abstract class Projectile extends Entity {
    private @Nullable UUID ownerUuid;
    private @Nullable Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) {
        this.cachedOwner = owner;
        this.ownerUuid = owner == null ? null : owner.getUUID();
    }

    /** The thrower, looked up by UUID in the level when not known directly. */
    public @Nullable Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) {
            return cachedOwner;
        }
        if (ownerUuid != null && level() instanceof ServerLevel server) {
            cachedOwner = server.getEntity(ownerUuid);
            return cachedOwner;
        }
        return null;
    }

    /** Sends the hit on to {@link #onHitEntity} or {@link #onHitBlock}. */
    protected void onHit(HitResult result) {
        if (result instanceof EntityHitResult entityHit) {
            onHitEntity(entityHit);
        } else if (result instanceof BlockHitResult blockHit && result.getType() == HitResult.Type.BLOCK) {
            onHitBlock(blockHit);
        }
    }

    protected void onHitEntity(EntityHitResult result) {
    }

    protected void onHitBlock(BlockHitResult result) {
    }

    /** Living, pickable, not spectating and not the thrower. */
    protected boolean canHitEntity(Entity target) {
        // The owner can never be hit here. Minecraft's Projectile lets it hit its owner once it
        // has flown clear of it, and only keeps the owner's own vehicle group exempt until then.
        return target.isAlive() && target.isPickable() && !target.isSpectator() && target != getOwner();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        if (ownerUuid != null) {
            output.store("Owner", UUIDUtil.CODEC, ownerUuid);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        ownerUuid = input.read("Owner", UUIDUtil.CODEC).orElse(null);
        cachedOwner = null;
    }
}
