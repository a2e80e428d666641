// Stand-in for the host (Minecraft): net.minecraft.world.level.block.state.properties.WoodType, a wood family and its fence gate sounds.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.sounds.SoundEvent;

public record WoodType(String name, BlockSetType setType, SoundEvent fenceGateClose, SoundEvent fenceGateOpen) {
}
