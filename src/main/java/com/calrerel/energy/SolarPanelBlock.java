/*
 * Defines a solar panel block that owns a SolarPanelBlockEntity. The game creates that entity
 * through newBlockEntity when the block is placed. getTicker then gives the server a ticker that
 * passes each tick to SolarPanelBlockEntity.serverTick. The client gets no ticker.
 */
package com.calrerel.energy;

import com.mojang.serialization.MapCodec;
import com.calrerel.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** A solar panel; its {@link SolarPanelBlockEntity} makes the energy. */
public class SolarPanelBlock extends Block implements EntityBlock {
    /**
     * simpleCodec rebuilds the block from its properties alone, since the block has no other
     * fields.
     */
    public static final MapCodec<SolarPanelBlock> CODEC = simpleCodec(SolarPanelBlock::new);

    public SolarPanelBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends SolarPanelBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SolarPanelBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                             BlockEntityType<T> type) {
        // Energy is made on the server only; the cast relies on the type having matched.
        if (!level.isClientSide() && type == ModBlockEntities.SOLAR_PANEL) {
            // The lambda fits the generic ticker signature and narrows be back to the concrete
            // entity for the static serverTick.
            return (lvl, pos, st, be) -> SolarPanelBlockEntity.serverTick(lvl, pos, st, (SolarPanelBlockEntity) be);
        }
        // Returning null on the client, or for any other type, means the block entity is not
        // ticked there.
        return null;
    }
}
