// Stand-in for the host (Minecraft): net.minecraft.world.level.storage.ValueOutput, where objects save themselves.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

/** Written by TagValueOutput into a CompoundTag. */
public interface ValueOutput {
    /** Stores the value encoded by codec; a value the codec refuses is skipped. */
    <T> void store(String key, Codec<T> codec, T value);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putDouble(String key, double value);

    void putString(String key, String value);

    /** A nested output under key. */
    ValueOutput child(String key);

    /** A list of nested outputs under key. */
    ValueOutputList childrenList(String key);

    interface ValueOutputList {
        ValueOutput addChild();
    }
}
