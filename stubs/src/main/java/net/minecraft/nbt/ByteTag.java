// Stand-in for the host (Minecraft): net.minecraft.nbt.ByteTag, a byte (also booleans).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record ByteTag(byte value) implements NumericTag {
    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public ByteTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(value);
    }

    @Override
    public Number box() {
        return value;
    }

    /**
     * Prints the bare number, unlike the game's SNBT text, which adds a suffix, as in 1b.
     */
    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
