package com.calrerel.block.entity;

import com.calrerel.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Holds a {@link com.calrerel.block.PowerCableBlock cable}'s camouflage state: the block
 * it's disguised as (or none), and whether stripping it should refund that block item.
 */
public class CableBlockEntity extends BlockEntity {
    /** The block this cable is camouflaged as, or {@code null} when uncamouflaged. */
    private @Nullable BlockState camouflage;
    /** Whether stripping the camouflage gives the covering block back to the player. */
    private boolean refundable;

    public CableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.POWER_CABLE, pos, state);
    }

    public @Nullable BlockState getCamouflage() {
        return camouflage;
    }

    public boolean isRefundable() {
        return refundable;
    }

    public void setCamouflage(@Nullable BlockState camouflage, boolean refundable) {
        this.camouflage = camouflage;
        // A null camouflage always clears refundable, so an uncamouflaged cable can never refund
        // anything.
        this.refundable = camouflage != null && refundable;
        setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // An uncamouflaged cable writes neither key. Loading then falls back to null and false.
        if (camouflage != null) {
            output.store("camouflage", BlockState.CODEC, camouflage);
            output.putBoolean("refundable", refundable);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing or unreadable entry leaves the cable uncamouflaged.
        camouflage = input.read("camouflage", BlockState.CODEC).orElse(null);
        refundable = input.getBooleanOr("refundable", false);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the camouflage to clients when the chunk loads, not just on later block updates.
        return saveCustomOnly(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // sendBlockUpdated in the cable classes triggers this packet, which carries getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Drops the camouflage block item if this cable is destroyed (only when refundable —
     * coverings placed in creative are not).
     */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // The covering drops here, separately from the cable's own drops.
        if (level != null && camouflage != null && refundable) {
            Block.popResource(level, pos, new ItemStack(camouflage.getBlock()));
        }
    }
}
