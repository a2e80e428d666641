// Stand-in for the host (Minecraft): net.minecraft.world.level.storage.TagValueOutput, a ValueOutput writing a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.ProblemReporter;

/** Codecs encode through NbtOps; the reporter and registries given are not needed by any writer here. */
public class TagValueOutput implements ValueOutput {
    private final CompoundTag output;

    private TagValueOutput(CompoundTag output) {
        this.output = output;
    }

    /**
     * Minecraft encodes with registry-aware ops built from registries and reports encoding
     * failures to problemReporter; this stub drops both.
     */
    public static TagValueOutput createWithContext(ProblemReporter problemReporter, HolderLookup.Provider registries) {
        return new TagValueOutput(new CompoundTag());
    }

    public static TagValueOutput createWithoutContext(ProblemReporter problemReporter) {
        return new TagValueOutput(new CompoundTag());
    }

    /** The tag written so far (live, not a copy). */
    public CompoundTag buildResult() {
        return output;
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        output.store(key, codec, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        output.putBoolean(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        output.putInt(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        output.putLong(key, value);
    }

    @Override
    public void putFloat(String key, float value) {
        output.putFloat(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        output.putDouble(key, value);
    }

    @Override
    public void putString(String key, String value) {
        output.putString(key, value);
    }

    @Override
    public ValueOutput child(String key) {
        CompoundTag child = new CompoundTag();
        output.put(key, child);
        return new TagValueOutput(child);
    }

    @Override
    public ValueOutputList childrenList(String key) {
        ListTag list = new ListTag();
        output.put(key, list);
        return () -> {
            CompoundTag child = new CompoundTag();
            list.add(child);
            return new TagValueOutput(child);
        };
    }
}
