// Stand-in for the host (Minecraft): net.minecraft.world.level.ServerExplosion, an explosion carried out in a server level.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jspecify.annotations.Nullable;

/**
 * Blocks: every block within the radius whose blast resistance the blast still beats at that
 * distance is removed (fire is not placed: no fire block exists here). Entities within twice the
 * radius take damage and knockback scaled by closeness and by how much of them the blast sees.
 */
public class ServerExplosion implements Explosion {
    private final ServerLevel level;
    private final @Nullable Entity source;
    private final DamageSource damageSource;
    private final ExplosionDamageCalculator calculator;
    private final Vec3 center;
    private final float radius;
    private final Level.ExplosionInteraction interaction;

    public ServerExplosion(final ServerLevel level, final @Nullable Entity source, final DamageSource damageSource,
                           final ExplosionDamageCalculator calculator, final Vec3 center, final float radius,
                           final Level.ExplosionInteraction interaction) {
        this.level = level;
        this.source = source;
        this.damageSource = damageSource;
        this.calculator = calculator;
        this.center = center;
        this.radius = radius;
        this.interaction = interaction;
    }

    @Override
    public Vec3 center() {
        return center;
    }

    @Override
    public float radius() {
        return radius;
    }

    @Override
    public @Nullable Entity getDirectSourceEntity() {
        return source;
    }

    public void explode() {
        hurtEntities();
        if (interaction != Level.ExplosionInteraction.NONE) breakBlocks();
    }

    private void breakBlocks() {
        final int r = (int) Math.ceil(radius);
        final BlockPos middle = BlockPos.containing(center.x, center.y, center.z);
        final List<BlockPos> doomed = new ArrayList<>();
        for (int x = -r; x <= r; x++) for (int y = -r; y <= r; y++) for (int z = -r; z <= r; z++) {
            final BlockPos pos = middle.offset(x, y, z);
            final double distance = Math.sqrt(center.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5));
            if (distance > radius || level.isOutsideBuildHeight(pos)) continue;
            final BlockState state = level.getBlockState(pos);
            if (state.isAir()) continue;
            // What is left of the blast at this distance against what the block withstands.
            if ((state.getBlock().getExplosionResistance() + 0.3F) * 0.3F < radius - distance) doomed.add(pos);
        }
        for (final BlockPos pos : doomed) {
            // Like TNT, only about one block in radius drops anything.
            level.destroyBlock(pos, level.random.nextFloat() < 1.0F / radius);
        }
    }

    private void hurtEntities() {
        final double reach = radius * 2.0;
        final AABB box = new AABB(center.x - reach, center.y - reach, center.z - reach,
                center.x + reach, center.y + reach, center.z + reach);
        for (final Entity entity : level.getEntities(null, box, e -> true)) {
            if (entity.ignoreExplosion(this)) continue;
            final double closeness = 1.0 - Math.sqrt(entity.distanceToSqr(center)) / reach;
            if (closeness <= 0) continue;
            final double impact = closeness * seenPercent(entity);
            if (calculator.shouldDamageEntity(this, entity)) {
                entity.hurtServer(level, damageSource, (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            }
            final Vec3 away = entity.position().subtract(center);
            if (away.lengthSqr() > 1.0E-8) entity.setDeltaMovement(entity.getDeltaMovement().add(away.normalize().scale(impact)));
        }
    }

    /** The share of points on a 3x3x3 grid over the entity's box with a clear line to the centre. */
    private double seenPercent(final Entity entity) {
        final AABB box = entity.getBoundingBox();
        int seen = 0, total = 0;
        for (int i = 0; i <= 2; i++) for (int j = 0; j <= 2; j++) for (int k = 0; k <= 2; k++) {
            final Vec3 point = new Vec3(box.minX + (box.maxX - box.minX) * i / 2.0,
                    box.minY + (box.maxY - box.minY) * j / 2.0, box.minZ + (box.maxZ - box.minZ) * k / 2.0);
            final ClipContext ray = new ClipContext(point, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                    CollisionContext.empty());
            if (level.clip(ray).getType() == HitResult.Type.MISS) seen++;
            total++;
        }
        return seen / (double) total;
    }
}
