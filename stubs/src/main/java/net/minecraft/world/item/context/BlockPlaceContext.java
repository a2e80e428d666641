// Stand-in for the host (Minecraft): net.minecraft.world.item.context.BlockPlaceContext, where a held block would be placed.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    private boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        // A clicked block that may be replaced (air, water, a slab taking its second half) is replaced;
        // otherwise the block goes against the clicked face. The clicked block is asked while this
        // context still names its place.
        this.relativePos = context.getClickedPos().relative(context.getClickedFace());
        this.replaceClicked = true;
        this.replaceClicked = context.getLevel().getBlockState(context.getClickedPos()).canBeReplaced(this);
    }

    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? super.getClickedPos() : relativePos;
    }

    /** Whether the block at the placing position may be replaced. */
    public boolean canPlace() {
        return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced(this);
    }

    /** Whether the block goes in the clicked place rather than against its face. */
    public boolean replacingClickedOnBlock() {
        return replaceClicked;
    }
}
