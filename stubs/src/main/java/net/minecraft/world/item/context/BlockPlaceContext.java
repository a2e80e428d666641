// Stand-in for the host (Minecraft): net.minecraft.world.item.context.BlockPlaceContext, where a held block would be placed.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos placePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        // A replaceable clicked block (air, water, ...) is replaced; otherwise the block goes against the clicked face.
        this.replaceClicked = context.getLevel().getBlockState(context.getClickedPos()).canBeReplaced();
        this.placePos = replaceClicked ? context.getClickedPos() : context.getClickedPos().relative(context.getClickedFace());
    }

    @Override
    public BlockPos getClickedPos() {
        return placePos;
    }

    /** Whether the block at the placing position may be replaced. */
    public boolean canPlace() {
        return replaceClicked || getLevel().getBlockState(placePos).canBeReplaced();
    }
}
