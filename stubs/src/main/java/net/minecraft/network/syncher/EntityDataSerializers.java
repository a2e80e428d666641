// Stand-in for the host (Minecraft): net.minecraft.network.syncher.EntityDataSerializers, the kinds of synced values.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Quaternionfc;

/**
 * Each serializer here only copies values in memory, whereas the game's serializers also write
 * values to network buffers.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> INT = immutable("int");
    public static final EntityDataSerializer<Float> FLOAT = immutable("float");
    public static final EntityDataSerializer<String> STRING = immutable("string");
    public static final EntityDataSerializer<Boolean> BOOLEAN = immutable("boolean");
    public static final EntityDataSerializer<BlockPos> BLOCK_POS =
            new EntityDataSerializer<>("block_pos", BlockPos::immutable);
    public static final EntityDataSerializer<Quaternionfc> QUATERNION =
            new EntityDataSerializer<>("quaternion", Quaternionf::new);
    public static final EntityDataSerializer<ItemStack> ITEM_STACK =
            new EntityDataSerializer<>("item_stack", ItemStack::copy);

    private EntityDataSerializers() {
    }

    private static <T> EntityDataSerializer<T> immutable(String name) {
        return new EntityDataSerializer<>(name, UnaryOperator.identity());
    }
}
