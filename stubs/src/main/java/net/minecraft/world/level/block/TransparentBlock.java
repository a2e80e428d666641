// Stand-in for the host (Minecraft): net.minecraft.world.level.block.TransparentBlock, a see-through full block such as glass.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The game's TransparentBlock extends HalfTransparentBlock, which hides faces between two such
 * blocks.
 */
public class TransparentBlock extends Block {
    public static final MapCodec<TransparentBlock> CODEC = simpleCodec(TransparentBlock::new);

    public TransparentBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends TransparentBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        return true;
    }
}
