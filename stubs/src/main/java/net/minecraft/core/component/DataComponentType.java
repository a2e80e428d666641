// Stand-in for the host (Minecraft): net.minecraft.core.component.DataComponentType, the type of a data component on item stacks.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

public final class DataComponentType<T> {
    private final Codec<T> codec;

    private DataComponentType(Codec<T> codec) {
        this.codec = codec;
    }

    /** A component saved with the codec. */
    public static <T> DataComponentType<T> persistent(Codec<T> codec) {
        return new DataComponentType<>(codec);
    }

    /** A component that is not saved. */
    public static <T> DataComponentType<T> transientType() {
        return new DataComponentType<>(null);
    }

    /** The codec the component is saved with, or null when it is not saved. */
    public Codec<T> codec() {
        return codec;
    }
}
