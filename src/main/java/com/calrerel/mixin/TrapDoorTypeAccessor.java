/*
 * Gives read access to the block set type stored in a trapdoor block; code reaches it by casting a
 * TrapDoorBlock to this interface.
 */
package com.calrerel.mixin;

import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.properties.BlockSetType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes a trapdoor's block set type. */
@Mixin(TrapDoorBlock.class)
public interface TrapDoorTypeAccessor {
    /**
     * Mixin generates this getter for the trapdoor's field named type.
     */
    @Accessor("type")
    BlockSetType starships$type();
}
