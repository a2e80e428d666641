// Stand-in for the host (Minecraft): net.minecraft.world.level.storage.ValueInput, what objects load themselves from.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;

/** Read by TagValueInput from a CompoundTag. Missing or mistyped values give the fallback / empty. */
public interface ValueInput {
    /** The value decoded by codec; empty when missing or undecodable. */
    <T> Optional<T> read(String key, Codec<T> codec);

    ValueInput childOrEmpty(String key);

    ValueInputList childrenListOrEmpty(String key);

    boolean getBooleanOr(String key, boolean fallback);

    int getIntOr(String key, int fallback);

    long getLongOr(String key, long fallback);

    float getFloatOr(String key, float fallback);

    double getDoubleOr(String key, double fallback);

    String getStringOr(String key, String fallback);

    interface ValueInputList extends Iterable<ValueInput> {
    }
}
