// Stand-in for the host (Minecraft): net.minecraft.nbt.NumericTag, the tags holding one number.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number box();
}
