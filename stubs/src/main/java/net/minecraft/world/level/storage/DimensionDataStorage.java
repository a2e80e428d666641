// Stand-in for the host (Minecraft): net.minecraft.world.level.storage.DimensionDataStorage, the SavedData of a level.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jspecify.annotations.Nullable;

/**
 * Each SavedData lives under its type's id. With a folder, it is read from and saved to
 * {@code <folder>/<namespace>/<path>.dat} (gzipped NBT, the codec's output under "data");
 * without one (null), it lives in memory only.
 */
public class DimensionDataStorage {
    private final @Nullable Path dataFolder;
    private final Map<Identifier, SavedData> cache = new LinkedHashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new LinkedHashMap<>();

    public DimensionDataStorage(@Nullable Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** The stored data, loaded from disk or made new (and marked dirty) if there is none. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = get(type);
        if (data == null) {
            data = type.constructor().get();
            data.setDirty();
            set(type, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> @Nullable T get(SavedDataType<T> type) {
        SavedData cached = cache.get(type.id());
        if (cached == null) {
            cached = load(type);
            if (cached != null) set(type, (T) cached);
        }
        return (T) cached;
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        cache.put(type.id(), data);
        types.put(type.id(), type);
    }

    /** Writes every dirty entry to the folder (nothing without one) and marks it clean. */
    public void saveAndJoin() {
        for (Map.Entry<Identifier, SavedData> e : cache.entrySet()) {
            SavedData data = e.getValue();
            if (!data.isDirty()) continue;
            if (dataFolder != null) write(types.get(e.getKey()), data);
            data.setDirty(false);
        }
    }

    private @Nullable Path file(Identifier id) {
        return dataFolder == null ? null : dataFolder.resolve(id.getNamespace()).resolve(id.getPath() + ".dat");
    }

    private <T extends SavedData> @Nullable T load(SavedDataType<T> type) {
        Path file = file(type.id());
        if (file == null || !Files.exists(file)) return null;
        try {
            CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            Tag data = root.get("data");
            return data == null ? null : type.codec().parse(NbtOps.INSTANCE, data).result().orElse(null);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void write(SavedDataType<T> type, SavedData data) {
        Path file = file(type.id());
        CompoundTag root = new CompoundTag();
        type.codec().encodeStart(NbtOps.INSTANCE, (T) data).result().ifPresent(tag -> root.put("data", tag));
        try {
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(root, file);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
