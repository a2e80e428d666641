// Stand-in for the host (Minecraft): net.minecraft.world.level.storage.ValueInput, what objects load themselves from.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;

/** Read by TagValueInput from a CompoundTag. Missing or mistyped values give the fallback / empty. */
public interface ValueInput {
    /** The value decoded by codec; empty when missing or undecodable. */
    <T> Optional<T> read(String key, Codec<T> codec);

    Optional<ValueInput> child(String key);

    ValueInput childOrEmpty(String key);

    Optional<ValueInputList> childrenList(String key);

    ValueInputList childrenListOrEmpty(String key);

    /** The elements that decode (others are skipped). */
    <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec);

    <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec);

    boolean getBooleanOr(String key, boolean fallback);

    int getIntOr(String key, int fallback);

    long getLongOr(String key, long fallback);

    float getFloatOr(String key, float fallback);

    double getDoubleOr(String key, double fallback);

    String getStringOr(String key, String fallback);

    Optional<Integer> getInt(String key);

    Optional<Long> getLong(String key);

    Optional<String> getString(String key);

    Optional<int[]> getIntArray(String key);

    /** The registries this input was made with (may be null when made without context). */
    HolderLookup.Provider lookup();

    interface ValueInputList extends Iterable<ValueInput> {
        boolean isEmpty();

        Stream<ValueInput> stream();
    }

    interface TypedInputList<T> extends Iterable<T> {
        boolean isEmpty();

        Stream<T> stream();
    }
}
