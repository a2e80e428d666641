package com.calrerel.block;

import com.calrerel.block.entity.CableBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A thin {@link BlockItem} for {@link PowerCableBlock} that adds one tweak:
 * shift-right-click a solid block while holding the cable to replace it with a cable
 * camouflaged as that block. Plain right-click still places (and joins) a normal cable.
 */
public class PowerCableItem extends BlockItem {

    public PowerCableItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState target = level.getBlockState(pos);
        Player player = context.getPlayer();

        // Shift-placement: turn the targeted block into a cable camouflaged as it.
        if (player != null && context.isSecondaryUseActive()
                && getBlock() instanceof PowerCableBlock cableBlock
                && PowerCableBlock.canCamouflageAs(target, level, pos)
                && (player.getAbilities().instabuild || target.getDestroySpeed(level, pos) >= 0.0F)
                && level.mayInteract(player, pos)) {
            if (!level.isClientSide()) {
                // Face links come from the neighbours of the replaced block, so the hidden cable
                // joins the surrounding wiring straight away.
                BlockState cable = cableBlock.withConnections(cableBlock.defaultBlockState(), level, pos)
                        .setValue(PowerCableBlock.CAMOUFLAGED, true);
                // The targeted block is overwritten. canCamouflageAs already refused blocks with
                // block entities, so no contents are lost.
                level.setBlock(pos, cable, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
                // The setBlock call above creates this block entity.
                if (level.getBlockEntity(pos) instanceof CableBlockEntity be) {
                    // Refundable unless the player is in creative.
                    be.setCamouflage(target, !player.getAbilities().instabuild);
                }
                // Sync the camouflage to clients, as in PowerCableBlock.useItemOn.
                level.sendBlockUpdated(pos, cable, cable, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
                // Only one cable is used up. The covering is the block that was already in the
                // world.
                context.getItemInHand().consume(1, player);
                // Plays the cable's own placement sound, not the sound of the covering.
                level.playSound(null, pos, cable.getSoundType().getPlaceSound(), SoundSource.BLOCKS, 1.0F, 1.0F);
            }
            return InteractionResult.SUCCESS;
        }

        // Without sneaking, or when the target can't be camouflaged, the cable is placed normally.
        return super.useOn(context);
    }
}
