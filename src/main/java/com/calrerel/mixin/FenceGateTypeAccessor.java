/*
 * Gives read access to the wood type stored in a fence gate block; code reaches it by casting a
 * FenceGateBlock to this interface.
 */
package com.calrerel.mixin;

import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.properties.WoodType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes a fence gate's wood type. */
@Mixin(FenceGateBlock.class)
public interface FenceGateTypeAccessor {
    /**
     * Mixin generates this getter for the block's field named type.
     */
    @Accessor("type")
    WoodType starships$type();
}
