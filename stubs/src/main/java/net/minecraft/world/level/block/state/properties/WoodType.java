// Stand-in for the host (Minecraft): net.minecraft.world.level.block.state.properties.WoodType, a wood family and its fence gate sounds.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public record WoodType(String name, SoundEvent fenceGateClose, SoundEvent fenceGateOpen) {
    public static final WoodType OAK = new WoodType("oak", SoundEvents.FENCE_GATE_CLOSE, SoundEvents.FENCE_GATE_OPEN);
}
