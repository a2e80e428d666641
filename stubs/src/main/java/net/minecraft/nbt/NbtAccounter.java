// Stand-in for the host (Minecraft): net.minecraft.nbt.NbtAccounter, a depth budget for reading NBT (no byte budget: only the unlimited one is used).
package net.minecraft.nbt;

public class NbtAccounter {
    private static final int MAX_DEPTH = 512;

    private NbtAccounter() {
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }

    void checkDepth(int depth) {
        if (depth > MAX_DEPTH) throw new IllegalStateException("NBT tag is nested deeper than " + MAX_DEPTH);
    }
}
