package com.calrerel.block;

import com.calrerel.registry.ModBlocks;
import com.calrerel.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * Upgrading ordinary glass blocks to their reinforced versions in place. Shared by the
 * right-click handler ({@link #useOnGlass}) and {@link #reinforcedVersionOf}, so the two
 * stay in sync.
 */
public final class ReinforcedGlass {

    /**
     * Static helpers only; this class is never instantiated.
     */
    private ReinforcedGlass() {
    }

    /**
     * The {@linkplain ModBlocks reinforced block} this state can be upgraded to, or
     * {@code null} when it isn't plain, tinted or stained glass.
     */
    public static @Nullable Block reinforcedVersionOf(BlockState state) {
        if (state.is(Blocks.GLASS)) return ModBlocks.REINFORCED_GLASS;
        if (state.is(Blocks.TINTED_GLASS)) return ModBlocks.REINFORCED_TINTED_GLASS;
        // Checks each of the 16 dye colours, so every stained variant maps to the reinforced block
        // of the same colour.
        for (DyeColor color : DyeColor.values()) {
            if (state.is(Blocks.STAINED_GLASS.pick(color))) return ModBlocks.REINFORCED_STAINED_GLASS.get(color);
        }
        return null;
    }

    /**
     * Right-clicking glass with an aluminium ingot swaps it in place for its reinforced
     * version, consuming the ingot unless in creative.
     * Returns {@link InteractionResult#SUCCESS} when it upgrades, {@link
     * InteractionResult#PASS} so normal item {@code use} still runs otherwise.
     */
    public static InteractionResult useOnGlass(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = player.getItemInHand(hand);
        BlockPos pos = hit.getBlockPos();
        // Items other than the aluminium ingot leave reinforced null, which falls through to PASS.
        Block reinforced = stack.is(ModItems.ALUMINIUM_INGOT)
                ? reinforcedVersionOf(level.getBlockState(pos)) : null;
        // Spectators and positions the player may not modify pass without changing anything.
        if (player.isSpectator() || reinforced == null || !level.mayInteract(player, pos)) {
            return InteractionResult.PASS;
        }
        if (level instanceof ServerLevel server) {
            // The reinforced block's default state is placed. No property of the glass carries
            // over.
            level.setBlock(pos, reinforced.defaultBlockState(), Block.UPDATE_ALL);
            // In creative the ingot is kept, because consume does not shrink the stack.
            stack.consume(1, player);
            level.playSound(null, pos, SoundEvents.SMITHING_TABLE_USE, SoundSource.BLOCKS, 0.8F, 1.4F);
            // 12 particles centred on the block, spread 0.35 on each axis, with speed 0.
            server.sendParticles(ParticleTypes.WAX_ON,
                    pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D,
                    12, 0.35D, 0.35D, 0.35D, 0.0D);
        }
        // The client also returns SUCCESS after passing the checks, so the ingot's own use does
        // not run.
        return InteractionResult.SUCCESS;
    }
}
