// Stand-in for the host (Minecraft): net.minecraft.nbt.EndTag, the empty tag (end of a compound in the binary form).
package net.minecraft.nbt;

import java.io.DataOutput;

public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {
    }

    @Override
    public byte getId() {
        return TAG_END;
    }

    @Override
    public EndTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) {
    }

    @Override
    public String toString() {
        return "END";
    }
}
