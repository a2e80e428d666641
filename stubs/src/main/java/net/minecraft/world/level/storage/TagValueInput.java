// Stand-in for the host (Minecraft): net.minecraft.world.level.storage.TagValueInput, a ValueInput reading a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

/** Codecs decode through NbtOps. Reading never changes the tag. */
public class TagValueInput implements ValueInput {
    private final ProblemReporter problemReporter;
    private final HolderLookup.Provider lookup;
    private final CompoundTag input;

    private TagValueInput(ProblemReporter problemReporter, HolderLookup.Provider lookup, CompoundTag input) {
        this.problemReporter = problemReporter;
        this.lookup = lookup;
        this.input = input;
    }

    public static ValueInput create(ProblemReporter problemReporter, HolderLookup.Provider lookup, CompoundTag input) {
        return new TagValueInput(problemReporter, lookup, input);
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        return input.read(key, codec);
    }

    @Override
    public Optional<ValueInput> child(String key) {
        return input.getCompound(key).map(this::wrap);
    }

    @Override
    public ValueInput childOrEmpty(String key) {
        return wrap(input.getCompoundOrEmpty(key));
    }

    @Override
    public Optional<ValueInputList> childrenList(String key) {
        return input.getList(key).map(this::children);
    }

    @Override
    public ValueInputList childrenListOrEmpty(String key) {
        return children(input.getListOrEmpty(key));
    }

    @Override
    public <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec) {
        return input.getList(key).map(list -> typed(list, codec));
    }

    @Override
    public <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec) {
        return typed(input.getListOrEmpty(key), codec);
    }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) {
        return input.getBooleanOr(key, fallback);
    }

    @Override
    public int getIntOr(String key, int fallback) {
        return input.getIntOr(key, fallback);
    }

    @Override
    public long getLongOr(String key, long fallback) {
        return input.getLongOr(key, fallback);
    }

    @Override
    public float getFloatOr(String key, float fallback) {
        return input.getFloatOr(key, fallback);
    }

    @Override
    public double getDoubleOr(String key, double fallback) {
        return input.getDoubleOr(key, fallback);
    }

    @Override
    public String getStringOr(String key, String fallback) {
        return input.getStringOr(key, fallback);
    }

    @Override
    public Optional<Integer> getInt(String key) {
        return input.getInt(key);
    }

    @Override
    public Optional<Long> getLong(String key) {
        return input.getLong(key);
    }

    @Override
    public Optional<String> getString(String key) {
        return input.getString(key);
    }

    @Override
    public Optional<int[]> getIntArray(String key) {
        return input.getIntArray(key);
    }

    @Override
    public HolderLookup.Provider lookup() {
        return lookup;
    }

    private ValueInput wrap(CompoundTag tag) {
        return new TagValueInput(problemReporter, lookup, tag);
    }

    private ValueInputList children(ListTag list) {
        List<ValueInput> children = new ArrayList<>();
        for (Tag t : list) {
            if (t instanceof CompoundTag c) children.add(wrap(c));
        }
        return new ValueInputList() {
            @Override
            public boolean isEmpty() {
                return children.isEmpty();
            }

            @Override
            public Stream<ValueInput> stream() {
                return children.stream();
            }

            @Override
            public Iterator<ValueInput> iterator() {
                return children.iterator();
            }
        };
    }

    private static <T> TypedInputList<T> typed(ListTag list, Codec<T> codec) {
        List<T> values = new ArrayList<>();
        for (Tag t : list) codec.parse(NbtOps.INSTANCE, t).result().ifPresent(values::add);
        return new TypedInputList<>() {
            @Override
            public boolean isEmpty() {
                return values.isEmpty();
            }

            @Override
            public Stream<T> stream() {
                return values.stream();
            }

            @Override
            public Iterator<T> iterator() {
                return values.iterator();
            }
        };
    }
}
