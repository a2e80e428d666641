// Stand-in for the host (Minecraft): net.minecraft.commands.arguments.blocks.BlockStateArgument, a block id with optional [property=value,...].
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Unlike the host's argument, it offers no suggestions or examples. Nothing after the closing ] is
 * read, so {nbt} block-entity data is not parsed.
 */
public class BlockStateArgument implements ArgumentType<BlockInput> {
    private BlockStateArgument() {
    }

    /**
     * The context is ignored and ids are looked up in the built-in block registry, where the host
     * looks blocks up through the context.
     */
    public static BlockStateArgument block(CommandBuildContext context) {
        return new BlockStateArgument();
    }

    public static BlockInput getBlock(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, BlockInput.class);
    }

    @Override
    public BlockInput parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readWhile(c -> c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || "_-.:/".indexOf(c) >= 0);
        Identifier id;
        try {
            id = Identifier.parse(text);
        } catch (RuntimeException e) {
            id = null;
        }
        Block block = id == null || text.isEmpty() ? null : BuiltInRegistries.BLOCK.getValue(id);
        if (block == null) {
            reader.setCursor(start);
            throw error(reader, "Unknown block type '" + (id == null ? text : id) + "'");
        }
        BlockState state = block.defaultBlockState();
        Set<Property<?>> defined = new LinkedHashSet<>();
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            reader.skipWhitespace();
            while (reader.canRead() && reader.peek() != ']') {
                int nameStart = reader.getCursor();
                String name = reader.readWhile(c -> c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_');
                Property<?> property = block.getStateDefinition().getProperty(name);
                if (property == null) {
                    reader.setCursor(nameStart);
                    throw error(reader, "Block " + id + " does not have property '" + name + "'");
                }
                if (!defined.add(property)) {
                    reader.setCursor(nameStart);
                    throw error(reader, "Property '" + name + "' can only be set once for block " + id);
                }
                reader.skipWhitespace();
                if (!reader.canRead() || reader.peek() != '=') {
                    throw error(reader, "Expected value for property '" + name + "' on block " + id);
                }
                reader.skip();
                reader.skipWhitespace();
                int valueStart = reader.getCursor();
                String value = reader.readWhile(c -> c != ',' && c != ']' && c != ' ');
                Optional<BlockState> changed = withValue(state, property, value);
                if (changed.isEmpty()) {
                    reader.setCursor(valueStart);
                    throw error(reader, "Block " + id + " does not accept '" + value + "' for " + name + " property");
                }
                state = changed.get();
                reader.skipWhitespace();
                if (reader.canRead() && reader.peek() == ',') {
                    reader.skip();
                    reader.skipWhitespace();
                } else if (!reader.canRead() || reader.peek() != ']') {
                    throw error(reader, "Expected closing ] for block state properties");
                }
            }
            if (!reader.canRead()) {
                throw error(reader, "Expected closing ] for block state properties");
            }
            reader.skip();
        }
        return new BlockInput(state, defined);
    }

    private static <T extends Comparable<T>> Optional<BlockState> withValue(BlockState state, Property<T> property,
                                                                           String value) {
        return property.getValue(value).map(v -> state.setValue(property, v));
    }

    private static CommandSyntaxException error(StringReader reader, String message) {
        return new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(reader);
    }
}
