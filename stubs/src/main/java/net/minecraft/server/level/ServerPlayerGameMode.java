// Stand-in for the host (Minecraft): net.minecraft.server.level.ServerPlayerGameMode, the server's side of a player's right-clicks on blocks and in the air, and of its breaking blocks.
package net.minecraft.server.level;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /**
     * A right-click on a block face: Fabric API's UseBlockCallback first (anything but PASS ends it);
     * then, unless the player sneaks with something in hand, the block's use with the item and, when
     * it asks for it, without (main hand only); then the held item's use on the block.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand,
            BlockHitResult hit) {
        InteractionResult event = UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit);
        if (event != InteractionResult.PASS) {
            return event;
        }
        if (player.isSpectator()) {
            return InteractionResult.PASS;
        }
        BlockState state = level.getBlockState(hit.getBlockPos());
        boolean handsFull = !player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty()
                || !player.getItemInHand(InteractionHand.OFF_HAND).isEmpty();
        if (!(player.isSecondaryUseActive() && handsFull)) {
            InteractionResult result = state.useItemOn(stack, level, player, hand, hit);
            if (result.consumesAction()) {
                return result;
            }
            if (result instanceof InteractionResult.TryEmptyHandInteraction && hand == InteractionHand.MAIN_HAND) {
                InteractionResult empty = state.useWithoutItem(level, player, hit);
                if (empty.consumesAction()) {
                    return empty;
                }
            }
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.PASS;
        }
        return useKeepingCreativeCount(stack, () -> stack.useOn(new UseOnContext(player, hand, hit)));
    }

    /**
     * Breaks the block at {@code pos} for the player, at once: it is removed (its block entity's
     * preRemoveSideEffects run as the level replaces it), then a player not in creative gets its drops at
     * its place when it has the correct tool for them (or the block asks for none). A spectator or a player
     * who may not build breaks nothing, nor does one not in creative an unbreakable block.
     */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || player.isSpectator() || !player.getAbilities().mayBuild
                || !player.isCreative() && state.getDestroySpeed(level, pos) < 0.0F) {
            return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL)) {
            return false;
        }
        if (!player.isCreative() && player.hasCorrectToolForDrops(state)) {
            Block.dropResources(state, level, pos, blockEntity, player, player.getItemInHand(InteractionHand.MAIN_HAND));
        }
        return true;
    }

    /** A right-click in the air: the held item's use, unless it is cooling down. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (player.isSpectator() || player.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.PASS;
        }
        return useKeepingCreativeCount(stack, () -> stack.use(level, player, hand));
    }

    /** A creative player's stack keeps its count whatever the use did to it. */
    private InteractionResult useKeepingCreativeCount(ItemStack stack, Supplier<InteractionResult> use) {
        int count = stack.getCount();
        InteractionResult result = use.get();
        if (player.getAbilities().instabuild) {
            stack.setCount(count);
        }
        return result;
    }
}
