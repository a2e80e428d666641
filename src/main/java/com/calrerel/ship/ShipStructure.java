package com.calrerel.ship;

import com.calrerel.block.PowerCableBlock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jspecify.annotations.Nullable;

/**
 * A captured starship — the relative block layout, block states and any
 * per-block data (a camouflaged cable's appearance, say) of its blocks.
 *
 * This is the data model and NBT codec.
 */
public final class ShipStructure {

    /** One block of the structure, at a relative position. */
    public record Entry(BlockPos pos, BlockState state, @Nullable CompoundTag blockEntity) {}

    private final List<Entry> entries;
    private final Map<BlockPos, Entry> byPos = new HashMap<>();
    private final BlockPos size;

    public ShipStructure(List<Entry> entries, BlockPos size) {
        // List.copyOf makes the list unmodifiable, so entries() can hand it out directly; a null
        // element throws here.
        this.entries = List.copyOf(entries);
        // A mutable BlockPos passed in is copied, so the caller changing it later cannot alter
        // this structure's size.
        this.size = size.immutable();
        // If two entries share a position, get and stateAt see the later one, while entries() and
        // blockCount still include both.
        for (Entry e : this.entries) {
            byPos.put(e.pos(), e);
        }
    }

    public List<Entry> entries() {
        return entries;
    }

    public BlockPos size() {
        return size;
    }

    public int blockCount() {
        return entries.size();
    }

    /** The entry at a relative position, or {@code null} if none. */
    @Nullable
    public Entry get(BlockPos relative) {
        return byPos.get(relative);
    }

    /** The block state at a relative position, or air if none. */
    public BlockState stateAt(BlockPos relative) {
        Entry e = byPos.get(relative);
        return e == null ? net.minecraft.world.level.block.Blocks.AIR.defaultBlockState() : e.state();
    }

    /** A copy with the given relative positions removed — the ship losing parts. */
    public ShipStructure without(java.util.Collection<BlockPos> removed) {
        // The size is kept as it was, even when the removed blocks were the ones at the edge.
        java.util.Set<BlockPos> gone = new java.util.HashSet<>(removed);
        return new ShipStructure(entries.stream().filter(e -> !gone.contains(e.pos())).toList(), size);
    }

    /** A copy with the block-entity data set on one entry. */
    public ShipStructure withBlockEntity(BlockPos pos, CompoundTag data) {
        // Every entry at pos gets the data. If none is there, this returns an equal copy.
        List<Entry> replaced = new ArrayList<>(entries.size());
        for (Entry e : entries) {
            replaced.add(e.pos().equals(pos) ? new Entry(e.pos(), e.state(), data) : e);
        }
        return new ShipStructure(replaced, size);
    }

    /** A copy whose entries' block states are replaced where the map has one. */
    public ShipStructure withStates(Map<BlockPos, BlockState> states) {
        List<Entry> updated = new ArrayList<>(entries.size());
        for (Entry e : entries) {
            BlockState next = states.get(e.pos());
            updated.add(next == null ? e : new Entry(e.pos(), next, e.blockEntity()));
        }
        return new ShipStructure(updated, size);
    }

    /** How many entries are of the given block. */
    public int count(net.minecraft.world.level.block.Block block) {
        int n = 0;
        for (Entry e : entries) {
            if (e.state().is(block)) {
                n++;
            }
        }
        return n;
    }

    /**
     * How an entry should render on display. A camouflaged power cable carries
     * the block it was painted from in its block-entity data; a copied display
     * should show THAT block, not the plain cable model — so substitute it here.
     * Everything else renders as it is.
     */
    public BlockState appearance(Entry e) {
        // If the stored camouflage fails to parse, the cable's own state is shown.
        if (e.state().getBlock() instanceof com.calrerel.block.PowerCableBlock
                && e.state().getValue(com.calrerel.block.PowerCableBlock.CAMOUFLAGED)
                && e.blockEntity() != null) {
            Tag camo = e.blockEntity().get("camouflage");
            if (camo != null) {
                return BlockState.CODEC.parse(NbtOps.INSTANCE, camo).result().orElse(e.state());
            }
        }
        return e.state();
    }

    // --- NBT codec: a palette of states plus a flat 4-ints-per-entry list (x, y, z, palette index) ---

    /** Writes the structure to a standalone NBT tag. */
    public CompoundTag save() {
        // The palette is in first-use order. For example, entries stone, stone, dirt give palette
        // [stone, dirt] and blocks [x,y,z,0, x,y,z,0, x,y,z,1].
        Map<BlockState, Integer> paletteIndex = new HashMap<>();
        ListTag palette = new ListTag();
        int[] blocks = new int[entries.size() * 4];
        ListTag blockEntities = new ListTag();

        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            Integer idx = paletteIndex.get(e.state());
            if (idx == null) {
                idx = palette.size();
                paletteIndex.put(e.state(), idx);
                palette.add(NbtUtils.writeBlockState(e.state()));
            }
            blocks[i * 4] = e.pos().getX();
            blocks[i * 4 + 1] = e.pos().getY();
            blocks[i * 4 + 2] = e.pos().getZ();
            blocks[i * 4 + 3] = idx;

            if (e.blockEntity() != null) {
                CompoundTag be = new CompoundTag();
                // The index is this entry's place in the list, and load matches on it, so the
                // entry order is part of the format.
                be.putInt("index", i);
                be.put("data", e.blockEntity());
                blockEntities.add(be);
            }
        }

        CompoundTag root = new CompoundTag();
        root.put("size", new IntArrayTag(new int[] {size.getX(), size.getY(), size.getZ()}));
        root.put("palette", palette);
        root.put("blocks", new IntArrayTag(blocks));
        root.put("block_entities", blockEntities);
        return root;
    }

    /** Reads a structure previously written by {@link #save}. */
    public static ShipStructure load(CompoundTag root, HolderGetter<net.minecraft.world.level.block.Block> blockLookup) {
        // With no size, the structure is read as 1×1×1.
        int[] sz = root.getIntArray("size").orElse(new int[] {1, 1, 1});
        List<BlockState> palette = new ArrayList<>();
        for (Tag t : root.getListOrEmpty("palette")) {
            palette.add(NbtUtils.readBlockState(blockLookup, (CompoundTag) t));
        }
        Map<Integer, CompoundTag> blockEntities = new HashMap<>();
        for (Tag t : root.getListOrEmpty("block_entities")) {
            CompoundTag be = (CompoundTag) t;
            // A record without an index is stored under -1, which no entry index ever equals, so
            // it is dropped. If an index repeats, the later record wins.
            blockEntities.put(be.getIntOr("index", -1), be.getCompoundOrEmpty("data"));
        }

        int[] blocks = root.getIntArray("blocks").orElse(new int[0]);
        List<Entry> entries = new ArrayList<>(blocks.length / 4);
        // Only complete groups of four are read. Any trailing ints that don't make a full group
        // are ignored.
        for (int i = 0; i * 4 + 3 < blocks.length; i++) {
            BlockPos pos = new BlockPos(blocks[i * 4], blocks[i * 4 + 1], blocks[i * 4 + 2]);
            entries.add(new Entry(pos, palette.get(blocks[i * 4 + 3]), blockEntities.get(i)));
        }
        return new ShipStructure(entries, new BlockPos(sz[0], sz[1], sz[2]));
    }

    /** Serialises to compressed bytes. */
    public byte[] toBytes() {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            NbtIo.writeCompressed(save(), out);
            return out.toByteArray();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public static ShipStructure fromBytes(byte[] bytes, HolderGetter<net.minecraft.world.level.block.Block> blockLookup) {
        try {
            // unlimitedHeap places no size limit on the decompressed tag.
            return load(NbtIo.readCompressed(new ByteArrayInputStream(bytes), NbtAccounter.unlimitedHeap()), blockLookup);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
