/*
 * Fires a laser on use, with all work done on the server. A ray from the player's eyes along the
 * look direction is cut short at the first collidable block. The nearest living entity on that
 * shorter path is then damaged with the laser damage type and set on fire. A beam is drawn, a
 * sound plays, a cooldown starts and one point of durability is spent whether or not anything was
 * hit. The tooltip shows the remaining shots as maximum damage minus current damage.
 */
package com.calrerel.item;

import com.calrerel.Starships;
import com.calrerel.combat.ShipCombat;

import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A hand laser — a ranged raycast that damages and ignites the first living
 * entity it hits before the beam reaches a block.
 *
 * <p>Damage is the {@code starships:laser} damage type.
 */
public class HandLaserItem extends Item {

    /**
     * Reach of the ray in blocks, measured from the eye position.
     */
    public static final int RANGE = 48;
    public static final int SHOTS = 250;
    /**
     * Health points per hit, so 6 is three hearts before armour and other reductions.
     */
    public static final float DAMAGE = 6f;
    /**
     * Cooldown in ticks; 8 ticks is 0.4 seconds at 20 ticks per second.
     */
    public static final int COOLDOWN = 8;

    public static final ResourceKey<DamageType> LASER =
            ResourceKey.create(Registries.DAMAGE_TYPE, Starships.id("laser"));

    public HandLaserItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // On the client the method only reports success; the raycast, damage, cooldown and
        // durability loss happen only on the server.
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;

        Vec3 from = player.getEyePosition();
        Vec3 look = player.getViewVector(1f);
        Vec3 to = from.add(look.scale(RANGE));

        BlockHitResult block = level.clip(new ClipContext(
                from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // MISS means no block lies within range, so the beam runs its full 48 blocks.
        Vec3 end = block.getType() == HitResult.Type.MISS ? to : block.getLocation();

        // The player's box is stretched along the whole path and grown by one block, so entities
        // whose boxes only graze the beam are still candidates.
        AABB sweep = player.getBoundingBox().expandTowards(end.subtract(from)).inflate(1.0);
        // The squared length of the segment is the distance limit, so nothing behind the block hit
        // can be chosen; the player is excluded so the ray never hits its own shooter.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                player, from, end, sweep,
                e -> (e instanceof LivingEntity) && e.isAlive() && !e.isSpectator() && e != player,
                end.distanceToSqr(from));
        if (hit != null) {
            // The drawn beam now stops at the target instead of at the block or full range.
            end = hit.getLocation();
            Entity target = hit.getEntity();
            target.hurtServer(server, server.damageSources().source(LASER, player), DAMAGE);
            target.igniteForSeconds(2f);
        }

        // The visible beam starts 0.8 blocks ahead of the eyes and 0.15 lower, not at the eye
        // point used for the raycast.
        ShipCombat.beam(server, from.add(look.scale(0.8)).add(0, -0.15, 0), end, ShipCombat.LASER_DUST, 0.4);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.5f, 2.0f);

        // The cooldown and durability cost apply on every shot, misses included.
        player.getCooldowns().addCooldown(stack, COOLDOWN);
        // The shot count is the stack's durability.
        stack.hurtAndBreak(1, player, hand);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        // For example, a maximum of 250 and damage 10 shows 240 of 250.
        tooltip.accept(Component.translatable(
                "item.starships.hand_laser.charge",
                stack.getMaxDamage() - stack.getDamageValue(),
                stack.getMaxDamage()));
    }
}
