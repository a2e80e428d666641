// Stand-in for the host (Minecraft): net.minecraft.world.level.levelgen.VerticalAnchor, a height given absolutely or from the bottom or top of the world.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Map;

/** Written as {"absolute": y}, {"above_bottom": n} or {"below_top": n}. */
public record VerticalAnchor(String kind, int value) {
    private static final String ABSOLUTE = "absolute";
    private static final String ABOVE_BOTTOM = "above_bottom";
    private static final String BELOW_TOP = "below_top";

    public static final Codec<VerticalAnchor> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, VerticalAnchor input) {
            return DataResult.success(ops.createMap(Map.of(input.kind(), ops.createInt(input.value()))));
        }

        @Override
        public <T> DataResult<VerticalAnchor> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                for (String kind : new String[] {ABSOLUTE, ABOVE_BOTTOM, BELOW_TOP}) {
                    if (map.containsKey(kind)) {
                        return Codec.INT.parse(ops, map.get(kind)).map(value -> new VerticalAnchor(kind, value));
                    }
                }
                return DataResult.error(() -> "A vertical anchor needs absolute, above_bottom or below_top");
            });
        }
    };

    /** The y this anchor means in a world spanning minY..minY+height-1. */
    public int resolveY(int minY, int height) {
        return switch (kind) {
            case ABOVE_BOTTOM -> minY + value;
            case BELOW_TOP -> minY + height - 1 - value;
            default -> value;
        };
    }
}
