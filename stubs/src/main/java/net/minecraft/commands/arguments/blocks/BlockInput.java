// Stand-in for the host (Minecraft): net.minecraft.commands.arguments.blocks.BlockInput, a parsed block state and the properties written out.
package net.minecraft.commands.arguments.blocks;

import java.util.Set;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockInput {
    private final BlockState state;
    private final Set<Property<?>> properties;

    public BlockInput(BlockState state, Set<Property<?>> properties) {
        this.state = state;
        this.properties = Set.copyOf(properties);
    }

    public BlockState getState() {
        return state;
    }

    /** Only the properties the argument spelled out; the others kept the block's defaults. */
    public Set<Property<?>> getDefinedProperties() {
        return properties;
    }
}
