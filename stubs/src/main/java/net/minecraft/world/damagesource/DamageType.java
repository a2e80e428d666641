// Stand-in for the host (Minecraft): net.minecraft.world.damagesource.DamageType, a kind of damage (an entry of the data-driven damage type registry).
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
