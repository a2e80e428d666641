/*
 * Runs once per client tick and changes the local player's velocity while a fueled space suit is
 * worn in the air. Jump pushes along the look direction up to a speed cap and puffs cloud
 * particles behind the player. Sneak damps the current speed.
 */
package com.calrerel.client;

import com.calrerel.item.SuitItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.phys.Vec3;

/**
 * Space-suit propulsion: jump thrusts along the look vector, sneak brakes.
 */
public final class SuitThrusters {

    /** Thrust added per tick along the look vector. */
    public static final double THRUST = 0.03;
    /** Per-tick braking damping while sneaking. */
    public static final double BRAKE = 0.85;
    /** Speed cap while thrusting. */
    public static final double MAX_SPEED = 1.2;

    private SuitThrusters() {
    }

    public static void tick(Minecraft client) {
        LocalPlayer player = client.player;
        // Thrusters stay inactive with a screen open, on the ground, in creative flight, while
        // riding, without the full suit, or with an empty chest-piece oxygen supply.
        if (player == null || client.gui.screen() != null
                || player.onGround() || player.getAbilities().flying
                || player.isPassenger()
                || !SuitItem.fullSpaceSuit(player)
                || SuitItem.oxygen(player.getItemBySlot(
                EquipmentSlot.CHEST)) <= 0) {
            return;
        }
        boolean burn = player.input.keyPresses.jump();
        boolean brake = player.input.keyPresses.shift();
        Vec3 motion = player.getDeltaMovement();
        if (burn) {
            motion = motion.add(player.getLookAngle().scale(THRUST));
            // Thrust can push speed past the cap: 1.19 plus 0.03 along the same direction gives
            // 1.22, which is rescaled to exactly 1.2 without changing direction.
            if (motion.length() > MAX_SPEED) {
                motion = motion.normalize().scale(MAX_SPEED);
            }
            // The nozzle sits 0.9 above the feet and 0.5 behind along the look vector, and
            // particles drift opposite the look direction at 0.2 per tick.
            Vec3 nozzle = player.position().add(0, 0.9, 0)
                    .subtract(player.getLookAngle().scale(0.5));
            client.level.addParticle(ParticleTypes.CLOUD,
                    nozzle.x, nozzle.y, nozzle.z,
                    -player.getLookAngle().x * 0.2,
                    -player.getLookAngle().y * 0.2,
                    -player.getLookAngle().z * 0.2);
        } else if (brake) {
            // Each braking tick keeps 85% of the speed, so after 10 ticks about 20% is left.
            motion = motion.scale(BRAKE);
        } else {
            // With neither key held, velocity and fall distance are left alone.
            return;
        }
        player.setDeltaMovement(motion);
        // Fall distance is reset whenever thrusters burn or brake, so a controlled descent does
        // not count toward fall damage.
        player.resetFallDistance();
    }
}
