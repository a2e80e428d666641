// Stand-in for the host (Minecraft): net.minecraft.nbt.CompoundTag, a map from names to tags.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.jspecify.annotations.Nullable;

/** Keys keep their insertion order. Numeric getters accept any numeric tag (an int read from a byte, ...). */
public class CompoundTag implements Tag {
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CompoundTag input) {
            return DataResult.success(NbtOps.INSTANCE.convertTo(ops, input));
        }

        @Override
        public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T input) {
            Tag tag = ops.convertTo(NbtOps.INSTANCE, input);
            return tag instanceof CompoundTag compound ? DataResult.success(compound)
                    : DataResult.error(() -> "Not a compound tag: " + tag);
        }
    };

    /**
     * The game backs a compound with a plain hash map, so the insertion order kept here does not
     * hold there.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    public @Nullable Tag put(String key, Tag tag) {
        return tags.put(key, Objects.requireNonNull(tag, () -> "Null tag for key " + key));
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, new ByteTag((byte) (value ? 1 : 0)));
    }

    public void putInt(String key, int value) {
        tags.put(key, new IntTag(value));
    }

    public void putLong(String key, long value) {
        tags.put(key, new LongTag(value));
    }

    public void putFloat(String key, float value) {
        tags.put(key, new FloatTag(value));
    }

    public void putDouble(String key, double value) {
        tags.put(key, new DoubleTag(value));
    }

    public void putString(String key, String value) {
        tags.put(key, new StringTag(value));
    }

    /**
     * Only boolean, int, long, float, double, string and int-array setters exist here; the game
     * also has byte, short, byte-array and long-array ones.
     */
    public void putIntArray(String key, int[] value) {
        tags.put(key, new IntArrayTag(value));
    }

    public @Nullable Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public Set<String> keySet() {
        return tags.keySet();
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    private Optional<Number> number(String key) {
        return tags.get(key) instanceof NumericTag n ? Optional.of(n.box()) : Optional.empty();
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return number(key).map(n -> n.byteValue() != 0).orElse(fallback);
    }

    public int getIntOr(String key, int fallback) {
        return number(key).map(Number::intValue).orElse(fallback);
    }

    public long getLongOr(String key, long fallback) {
        return number(key).map(Number::longValue).orElse(fallback);
    }

    public float getFloatOr(String key, float fallback) {
        return number(key).map(Number::floatValue).orElse(fallback);
    }

    public double getDoubleOr(String key, double fallback) {
        return number(key).map(Number::doubleValue).orElse(fallback);
    }

    public Optional<String> getString(String key) {
        return tags.get(key) instanceof StringTag s ? Optional.of(s.value()) : Optional.empty();
    }

    public String getStringOr(String key, String fallback) {
        return getString(key).orElse(fallback);
    }

    public Optional<int[]> getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag a ? Optional.of(a.getAsIntArray()) : Optional.empty();
    }

    /** The child compound, or a new detached empty one. */
    public CompoundTag getCompoundOrEmpty(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list, or a new detached empty one. */
    public ListTag getListOrEmpty(String key) {
        return tags.get(key) instanceof ListTag l ? l : new ListTag();
    }

    /** Encodes value with codec (through NbtOps) under key; a value the codec refuses is not stored. */
    public <T> void store(String key, Codec<T> codec, T value) {
        codec.encodeStart(NbtOps.INSTANCE, value).result().ifPresent(tag -> tags.put(key, tag));
    }

    /** Decodes the tag under key; empty when it is missing or does not decode. */
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag tag = tags.get(key);
        return tag == null ? Optional.empty() : codec.parse(NbtOps.INSTANCE, tag).result();
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    /**
     * Keys are never quoted here, unlike the game's SNBT, which quotes keys holding characters
     * outside a plain set; values also lack the game's type suffixes.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            sb.append(first ? "" : ",").append(e.getKey()).append(':').append(e.getValue());
            first = false;
        }
        return sb.append('}').toString();
    }
}
