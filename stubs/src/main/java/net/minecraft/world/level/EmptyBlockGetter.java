// Stand-in for the host (Minecraft): net.minecraft.world.level.EmptyBlockGetter, a world of nothing but air.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A shared, zero-height world of air, holding no block entities.
 */
public enum EmptyBlockGetter implements BlockGetter {
    INSTANCE;

    @Override
    public @Nullable BlockEntity getBlockEntity(final BlockPos pos) {
        return null;
    }

    @Override
    public BlockState getBlockState(final BlockPos pos) {
        return Blocks.AIR.defaultBlockState();
    }

    @Override
    public int getMinY() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }
}
