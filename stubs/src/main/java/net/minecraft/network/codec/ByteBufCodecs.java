// Stand-in for the host (Minecraft): net.minecraft.network.codec.ByteBufCodecs, stream codecs of plain values over a netty ByteBuf.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.IdMapper;

public final class ByteBufCodecs {
    private static final int MAX_STRING_LENGTH = 32767;

    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((buf, v) -> buf.writeByte(v), ByteBuf::readByte);
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    public static final StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    /** 7 bits per byte, low bits first, high bit set while more follow (a negative int takes 5 bytes). */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(ByteBufCodecs::writeVarInt,
            ByteBufCodecs::readVarInt);
    /** The UTF-8 byte count as a VarInt, then the bytes. */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(ByteBufCodecs::writeUtf,
            ByteBufCodecs::readUtf);

    private ByteBufCodecs() {
    }

    /** The length as a VarInt, then the bytes; decoding refuses more than maxSize bytes. */
    public static StreamCodec<ByteBuf, byte[]> byteArray(int maxSize) {
        return StreamCodec.of((buf, bytes) -> {
            if (bytes.length > maxSize) {
                throw new IllegalArgumentException("Byte array of " + bytes.length + " bytes is longer than " + maxSize);
            }
            writeVarInt(buf, bytes.length);
            buf.writeBytes(bytes);
        }, buf -> {
            int length = readVarInt(buf);
            // Failed decodes throw IllegalStateException here, where Minecraft throws netty's
            // DecoderException.
            if (length < 0 || length > maxSize) {
                throw new IllegalStateException("Byte array of " + length + " bytes is longer than " + maxSize);
            }
            byte[] bytes = new byte[length];
            buf.readBytes(bytes);
            return bytes;
        });
    }

    /** A value as its number in the id map (a VarInt). */
    public static <T> StreamCodec<ByteBuf, T> idMapper(IdMapper<T> idMap) {
        return StreamCodec.of((buf, value) -> {
            int id = idMap.getId(value);
            if (id < 0) throw new IllegalArgumentException("Not in the id map: " + value);
            writeVarInt(buf, id);
        }, buf -> {
            int id = readVarInt(buf);
            T value = idMap.byId(id);
            if (value == null) throw new IllegalStateException("Unknown id " + id);
            return value;
        });
    }

    /** The element count as a VarInt, then each element. */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return element -> StreamCodec.of((buf, list) -> {
            writeVarInt(buf, list.size());
            for (V v : list) element.encode(buf, v);
        }, buf -> {
            int size = readVarInt(buf);
            // A count larger than the bytes left is refused here, while Minecraft checks the count
            // only against the list's maximum size.
            if (size < 0 || size > buf.readableBytes()) throw new IllegalStateException("Bad list size " + size);
            List<V> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) list.add(element.decode(buf));
            return list;
        });
    }

    static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    private static void writeUtf(ByteBuf buf, String s) {
        if (s.length() > MAX_STRING_LENGTH) {
            throw new IllegalArgumentException("String of " + s.length() + " chars is longer than " + MAX_STRING_LENGTH);
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    private static String readUtf(ByteBuf buf) {
        int length = readVarInt(buf);
        if (length < 0 || length > MAX_STRING_LENGTH * 3) throw new IllegalStateException("Bad string length " + length);
        byte[] bytes = new byte[length];
        buf.readBytes(bytes);
        // Only the byte count is bounded here, while Minecraft also refuses a decoded string
        // longer than 32767 chars.
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
