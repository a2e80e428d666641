// Stand-in for the host (Minecraft): net.minecraft.commands.arguments.coordinates.Coordinates, three typed coordinates, each absolute or ~relative to the source.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public record Coordinates(Coordinate x, Coordinate y, Coordinate z) {
    private static final SimpleCommandExceptionType INCOMPLETE = new SimpleCommandExceptionType(
            new LiteralMessage("Incomplete (expected 3 coordinates)"));

    /** {@code value} alone, or added to the source's coordinate when {@code relative}. */
    public record Coordinate(boolean relative, double value) {
        double get(double source) {
            return relative ? source + value : value;
        }
    }

    public BlockPos getBlockPos(CommandSourceStack source) {
        Vec3 at = source.getPosition();
        return BlockPos.containing(x.get(at.x), y.get(at.y), z.get(at.z));
    }

    /** Reads "x y z" for a block position: whole numbers, or {@code ~} with an optional offset. */
    public static Coordinates parseInt(StringReader reader) throws CommandSyntaxException {
        // The host's block position argument also accepts local ^ coordinates; this stub reads
        // only absolute and ~ ones, so a leading ^ fails inside readInt.
        int start = reader.getCursor();
        Coordinate x = readInt(reader, start);
        skipSeparator(reader, start);
        Coordinate y = readInt(reader, start);
        skipSeparator(reader, start);
        Coordinate z = readInt(reader, start);
        return new Coordinates(x, y, z);
    }

    private static void skipSeparator(StringReader reader, int start) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw INCOMPLETE.createWithContext(reader);
        }
        reader.skip();
    }

    private static Coordinate readInt(StringReader reader, int start) throws CommandSyntaxException {
        if (!reader.canRead()) {
            reader.setCursor(start);
            throw INCOMPLETE.createWithContext(reader);
        }
        if (reader.peek() == '~') {
            reader.skip();
            boolean offset = reader.canRead() && reader.peek() != ' ';
            return new Coordinate(true, offset ? reader.readDouble() : 0.0D);
        }
        return new Coordinate(false, reader.readInt());
    }
}
