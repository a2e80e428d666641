// Stand-in for the host (Minecraft): net.minecraft.nbt.FloatTag, a float.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record FloatTag(float value) implements NumericTag {
    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public FloatTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeFloat(value);
    }

    @Override
    public Number box() {
        return value;
    }

    /**
     * Prints the bare number, unlike the game's SNBT text, which adds a suffix, as in 1.0f.
     */
    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
