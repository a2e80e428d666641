// Stand-in for the host (Minecraft): net.minecraft.core.UUIDUtil, codecs for UUIDs.
package net.minecraft.core;

import java.util.List;
import java.util.UUID;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public final class UUIDUtil {
    /** A UUID as four ints, most significant first. */
    public static final Codec<UUID> CODEC = Codec.INT.listOf().comapFlatMap(UUIDUtil::fromInts, UUIDUtil::toInts);

    /** A UUID as its usual dashed text. */
    public static final Codec<UUID> STRING_CODEC = Codec.STRING.comapFlatMap(text -> {
        try {
            return DataResult.success(UUID.fromString(text));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Invalid UUID " + text);
        }
    }, UUID::toString);

    private UUIDUtil() {
    }

    /**
     * CODEC here maps a list of four ints, whereas Minecraft's CODEC maps an int stream.
     */
    private static DataResult<UUID> fromInts(List<Integer> ints) {
        if (ints.size() != 4) return DataResult.error(() -> "A UUID needs 4 ints, got " + ints.size());
        long most = (long) ints.get(0) << 32 | ints.get(1) & 0xFFFFFFFFL;
        long least = (long) ints.get(2) << 32 | ints.get(3) & 0xFFFFFFFFL;
        return DataResult.success(new UUID(most, least));
    }

    private static List<Integer> toInts(UUID uuid) {
        long most = uuid.getMostSignificantBits(), least = uuid.getLeastSignificantBits();
        return List.of((int) (most >> 32), (int) most, (int) (least >> 32), (int) least);
    }
}
