// Stand-in for the host (Minecraft): net.minecraft.nbt.NbtIo, reads and writes the binary (optionally gzipped) NBT form.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** The root is written as: tag id (10), an empty name, the compound's payload. */
public final class NbtIo {
    private NbtIo() {
    }

    /**
     * The game's version closes the caller's stream once it has written the tag; this one leaves
     * it open.
     */
    public static void writeCompressed(CompoundTag tag, OutputStream stream) throws IOException {
        GZIPOutputStream gzip = new GZIPOutputStream(stream);
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(gzip));
        write(tag, out);
        out.flush();
        // writes the gzip trailer without closing the caller's stream
        gzip.finish();
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (OutputStream stream = Files.newOutputStream(path)) {
            writeCompressed(tag, stream);
        }
    }

    public static CompoundTag readCompressed(InputStream stream, NbtAccounter accounter) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)));
        return read(in, accounter);
    }

    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream stream = Files.newInputStream(path)) {
            return readCompressed(stream, accounter);
        }
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        tag.write(out);
    }

    public static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        byte id = in.readByte();
        if (id != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound, found type " + id);
        in.readUTF();
        return (CompoundTag) readPayload(id, in, accounter, 0);
    }

    private static Tag readPayload(byte id, DataInput in, NbtAccounter accounter, int depth) throws IOException {
        accounter.checkDepth(depth);
        switch (id) {
            case Tag.TAG_END:
                return EndTag.INSTANCE;
            case Tag.TAG_BYTE:
                return new ByteTag(in.readByte());
            case Tag.TAG_INT:
                return new IntTag(in.readInt());
            case Tag.TAG_LONG:
                return new LongTag(in.readLong());
            case Tag.TAG_FLOAT:
                return new FloatTag(in.readFloat());
            case Tag.TAG_DOUBLE:
                return new DoubleTag(in.readDouble());
            case Tag.TAG_STRING:
                return new StringTag(in.readUTF());
            case Tag.TAG_INT_ARRAY: {
                int n = in.readInt();
                int[] data = new int[n];
                for (int i = 0; i < n; i++) data[i] = in.readInt();
                return new IntArrayTag(data);
            }
            case Tag.TAG_LIST: {
                byte type = in.readByte();
                int n = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) {
                    Tag t = readPayload(type, in, accounter, depth + 1);
                    // a mixed list was written with each element wrapped (see ListTag.write)
                    if (t instanceof CompoundTag c && c.size() == 1 && c.contains(ListTag.WRAPPER_KEY)) {
                        t = c.get(ListTag.WRAPPER_KEY);
                    }
                    list.add(t);
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                byte type;
                while ((type = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    compound.put(key, readPayload(type, in, accounter, depth + 1));
                }
                return compound;
            }
            // Short, byte-array and long-array tags land here and fail, whereas the game reads all
            // thirteen tag types.
            default:
                throw new IOException("Unknown NBT tag type " + id);
        }
    }
}
