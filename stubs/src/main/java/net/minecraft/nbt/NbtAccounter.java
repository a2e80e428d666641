// Stand-in for the host (Minecraft): net.minecraft.nbt.NbtAccounter, a byte and depth budget for reading NBT.
package net.minecraft.nbt;

public class NbtAccounter {
    private static final int MAX_DEPTH = 512;

    private final long quota;
    private long used;

    private NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota);
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }

    public void accountBytes(long bytes) {
        used += bytes;
        if (used > quota) {
            throw new IllegalStateException("NBT tag is too big: " + used + " bytes, more than " + quota);
        }
    }

    void checkDepth(int depth) {
        if (depth > MAX_DEPTH) throw new IllegalStateException("NBT tag is nested deeper than " + MAX_DEPTH);
    }
}
