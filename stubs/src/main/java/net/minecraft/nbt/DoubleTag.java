// Stand-in for the host (Minecraft): net.minecraft.nbt.DoubleTag, a double.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record DoubleTag(double value) implements NumericTag {
    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public DoubleTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeDouble(value);
    }

    @Override
    public Number box() {
        return value;
    }

    /**
     * Prints the bare number, unlike the game's SNBT text, which adds a suffix, as in 1.0d.
     */
    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
