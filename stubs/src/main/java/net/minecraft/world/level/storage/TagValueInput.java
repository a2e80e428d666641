// Stand-in for the host (Minecraft): net.minecraft.world.level.storage.TagValueInput, a ValueInput reading a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

/** Codecs decode through NbtOps. Reading never changes the tag. */
public class TagValueInput implements ValueInput {
    private final CompoundTag input;

    private TagValueInput(CompoundTag input) {
        this.input = input;
    }

    /** The reporter and registries are not needed by any reader here. */
    public static ValueInput create(ProblemReporter problemReporter, HolderLookup.Provider lookup, CompoundTag input) {
        // Minecraft decodes with registry-aware ops built from lookup and reports failures to
        // problemReporter; this stub drops both arguments.
        return new TagValueInput(input);
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        return input.read(key, codec);
    }

    @Override
    public ValueInput childOrEmpty(String key) {
        return new TagValueInput(input.getCompoundOrEmpty(key));
    }

    @Override
    public ValueInputList childrenListOrEmpty(String key) {
        List<ValueInput> children = new ArrayList<>();
        for (Tag t : input.getListOrEmpty(key)) {
            // Non-compound elements are dropped silently here, whereas Minecraft also reports each
            // one to the problem reporter.
            if (t instanceof CompoundTag c) children.add(new TagValueInput(c));
        }
        return children::iterator;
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
}
