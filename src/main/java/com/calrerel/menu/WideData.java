package com.calrerel.menu;

import java.util.function.IntSupplier;

import net.minecraft.world.inventory.ContainerData;

/**
 * {@link ContainerData} that carries full ints, for live game readouts.
 * <p>
 * Vanilla's menu data sync moves only 16 bits per slot. WideData presents each wide value as an
 * even/odd pair of 16-bit slots (low word first) to the sync machinery, and reassembles the pair
 * on the client.
 */
public final class WideData implements ContainerData {
    /**
     * This is null on the client, where values holds the reassembled data.
     */
    private final IntSupplier[] sources;
    private final int[] values;

    private WideData(IntSupplier[] sources, int count) {
        this.sources = sources;
        this.values = new int[count];
    }

    /** Server side: value {@code i} of the sync reads {@code sources[i]}. */
    public static WideData server(IntSupplier... sources) {
        return new WideData(sources, sources.length);
    }

    /** Client side: zeroed storage of the agreed size, filled by incoming packets. */
    public static WideData client(int count) {
        return new WideData(null, count);
    }

    /** The full wide value at the given index. */
    public int getWide(int index) {
        // The server reads each supplier live, so its values array only sizes getCount.
        return sources != null ? sources[index].getAsInt() : values[index];
    }

    /** Low or high 16 bits of the wide value at {@code slot >> 1}, per {@code slot & 1}. */
    @Override
    public int get(int slot) {
        int value = getWide(slot >> 1);
        // For example, 70000 (0x11170) is sent as low 4464 (0x1170) and high 1.
        return (slot & 1) == 0 ? value & 0xFFFF : (value >>> 16) & 0xFFFF;
    }

    @Override
    public void set(int slot, int value) {
        // The server's values come from the sources, so incoming writes are ignored.
        if (sources != null) return;
        int index = slot >> 1;
        int half = value & 0xFFFF;
        // Each half is replaced on its own, so a value changing across both halves can briefly
        // read mixed. Shifting the high half back restores the sign: -1 arrives as 0xFFFF twice.
        values[index] = (slot & 1) == 0
                ? (values[index] & 0xFFFF0000) | half
                : (values[index] & 0x0000FFFF) | (half << 16);
    }

    @Override
    public int getCount() {
        // Each wide value takes two 16-bit sync slots.
        return values.length * 2;
    }
}
