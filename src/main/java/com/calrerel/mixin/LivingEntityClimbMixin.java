/*
 * Widens the climbable check to blocks on ships. After onClimbable has computed its answer, a
 * false result is checked again against each ship in the entity's level, by mapping the entity's
 * feet into ship-local coordinates and looking up the block there in the ship's structure. Blocks
 * tagged climbable count, and so does an open trapdoor sitting directly over a ladder that faces
 * the same way. The first ship that qualifies turns the result true.
 */
package com.calrerel.mixin;

import com.calrerel.entity.ShipRegistry;
import com.calrerel.entity.StarshipEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityClimbMixin {
    /** Climbable ship blocks (climbable blocks; open trapdoors over a matching
     * ladder), looked up in ship-local space. Blocks that can be glided
     * through don't count while fall flying. */
    @Inject(method = "onClimbable", at = @At("RETURN"), cancellable = true)
    private void starships$climbShipBlocks(CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        // A true result from vanilla needs no further check, and ship blocks never make a
        // spectator climb.
        if (cir.getReturnValueZ() || self.isSpectator()) return;
        Vec3 feet = self.position();
        for (StarshipEntity ship : ShipRegistry.ships(self.level())) {
            // Growing the box by one block on every side gives a cheap filter before the local
            // lookup; a ship with no structure has nothing to look up.
            if (ship.structure() == null
                    || !ship.getBoundingBox().inflate(1.0).contains(feet)) continue;
            // BlockPos.containing floors each coordinate, so local feet at (2.3, 5.0, -0.7) land
            // in block (2, 5, -1).
            BlockPos local = BlockPos.containing(ship.toLocal(feet));
            BlockState state = ship.structure().stateAt(local);
            // This skips only the current ship; the remaining ships are still checked.
            if (self.isFallFlying() && state.is(BlockTags.CAN_GLIDE_THROUGH)) continue;
            if (state.is(BlockTags.CLIMBABLE)
                    || (state.getBlock() instanceof TrapDoorBlock
                        && state.getValue(TrapDoorBlock.OPEN)
                        && ladderBelow(ship.structure().stateAt(local.below()), state))) {
                cir.setReturnValue(true);
                return;
            }
        }
    }

    /** True if the block below is a ladder facing the same way as the trapdoor. */
    private static boolean ladderBelow(BlockState below, BlockState trapdoor) {
        return below.is(Blocks.LADDER)
                && below.getValue(LadderBlock.FACING) == trapdoor.getValue(TrapDoorBlock.FACING);
    }
}
