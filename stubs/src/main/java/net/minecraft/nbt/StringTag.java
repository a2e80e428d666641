// Stand-in for the host (Minecraft): net.minecraft.nbt.StringTag, a string.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record StringTag(String value) implements Tag {
    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public StringTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeUTF(value);
    }

    @Override
    public String toString() {
        // Always double quotes here; Minecraft may pick single quotes.
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
