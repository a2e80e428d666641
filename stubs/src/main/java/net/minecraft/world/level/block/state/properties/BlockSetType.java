// Stand-in for the host (Minecraft): net.minecraft.world.level.block.state.properties.BlockSetType, a family of doors and trapdoors and their sounds.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * Minecraft's record also carries sound type, button and pressure plate settings, which this stub
 * lacks.
 */
public record BlockSetType(String name, SoundEvent doorClose, SoundEvent doorOpen,
        SoundEvent trapdoorClose, SoundEvent trapdoorOpen) {
    public static final BlockSetType COPPER = new BlockSetType("copper",
            SoundEvents.COPPER_DOOR_CLOSE, SoundEvents.COPPER_DOOR_OPEN,
            SoundEvents.COPPER_TRAPDOOR_CLOSE, SoundEvents.COPPER_TRAPDOOR_OPEN);
    public static final BlockSetType OAK = new BlockSetType("oak",
            SoundEvents.WOODEN_DOOR_CLOSE, SoundEvents.WOODEN_DOOR_OPEN,
            SoundEvents.WOODEN_TRAPDOOR_CLOSE, SoundEvents.WOODEN_TRAPDOOR_OPEN);
}
