// Stand-in for the host (Minecraft): net.minecraft.nbt.NbtOps, the NBT format for codecs.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Numbers become the tag of their Java type (booleans are bytes 0/1), strings StringTag, lists ListTag,
 * maps CompoundTag. An IntArrayTag also reads as a list of ints.
 */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(Number number) {
        // A Short becomes an IntTag here, while the game stores it as a ShortTag.
        if (number instanceof Integer || number instanceof Short) return new IntTag(number.intValue());
        if (number instanceof Byte b) return new ByteTag(b);
        if (number instanceof Long l) return new LongTag(l);
        if (number instanceof Float f) return new FloatTag(f);
        if (number instanceof Double d) return new DoubleTag(d);
        // other Number types (e.g. parsed from JSON): the narrowest of int, long, double that holds it
        double d = number.doubleValue();
        long l = number.longValue();
        if (d != l) return new DoubleTag(d);
        return l == (int) l ? new IntTag((int) l) : new LongTag(l);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return new ByteTag((byte) (value ? 1 : 0));
    }

    @Override
    public Tag createString(String value) {
        return new StringTag(value);
    }

    @Override
    public Tag createList(Stream<Tag> elements) {
        ListTag list = new ListTag();
        elements.forEach(list::add);
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> entries) {
        CompoundTag tag = new CompoundTag();
        entries.forEach(tag::put);
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.box())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.box().byteValue() != 0)
                : DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value())
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag list) return DataResult.success(list.stream());
        // Only int arrays stream here; the game also streams byte and long arrays as lists.
        if (input instanceof IntArrayTag array) {
            return DataResult.success(Arrays.stream(array.getAsIntArray()).mapToObj(IntTag::new));
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag compound)) return DataResult.error(() -> "Not a compound: " + input);
        Map<String, Tag> map = new LinkedHashMap<>();
        for (String key : compound.keySet()) map.put(key, compound.get(key));
        return DataResult.success(map);
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
