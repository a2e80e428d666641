// Stand-in for the host (Minecraft): net.minecraft.util.FormattedCharSequence, one laid-out line of text ready to draw.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    /** Plumbing: the line's characters, without styling. */
    String text();
}
