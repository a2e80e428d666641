// Stand-in for the host (Minecraft): net.minecraft.util.ExtraCodecs, codecs for maths types.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.List;

import org.joml.Quaternionf;

public final class ExtraCodecs {
    /** A quaternion as the list [x, y, z, w]. */
    public static final Codec<Quaternionf> QUATERNIONF = Codec.FLOAT.listOf().comapFlatMap(
            list -> list.size() == 4
                    ? DataResult.success(new Quaternionf(list.get(0), list.get(1), list.get(2), list.get(3)))
                    : DataResult.error(() -> "A quaternion needs 4 floats, got " + list.size()),
            q -> List.of(q.x(), q.y(), q.z(), q.w()));

    private ExtraCodecs() {
    }
}
