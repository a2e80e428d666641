// Stand-in for the host (Minecraft): net.minecraft.nbt.LongTag, a long.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record LongTag(long value) implements NumericTag {
    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public LongTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeLong(value);
    }

    @Override
    public Number box() {
        return value;
    }

    /**
     * Prints the bare number, unlike the game's SNBT text, which adds a suffix, as in 1L.
     */
    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
