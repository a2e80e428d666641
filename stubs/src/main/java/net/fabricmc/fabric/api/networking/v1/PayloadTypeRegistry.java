// Stand-in for the host (Fabric API): net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry, the payload types each direction may carry, with their codecs.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * This stub has only the two play-phase directions, while Fabric API also has registries for the
 * configuration phase.
 */
public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND_PLAY = new PayloadTypeRegistry<>("clientbound");
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND_PLAY = new PayloadTypeRegistry<>("serverbound");

    private final String direction;
    private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super B, ?>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistry(String direction) {
        this.direction = direction;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND_PLAY;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND_PLAY;
    }

    /**
     * This stub returns nothing, while Fabric API's register hands back the registered type paired
     * with its codec.
     */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        if (codecs.putIfAbsent(type, codec) != null) {
            throw new IllegalArgumentException("Payload type " + type + " is already registered " + direction);
        }
    }

    public boolean contains(CustomPacketPayload.Type<?> type) {
        return codecs.containsKey(type);
    }

    /** The codec registered for {@code type}; fails as the host does for an unregistered type. */
    @SuppressWarnings("unchecked")
    public StreamCodec<B, CustomPacketPayload> codec(CustomPacketPayload.Type<?> type) {
        StreamCodec<? super B, ?> codec = codecs.get(type);
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + type + " is not registered " + direction);
        }
        return (StreamCodec<B, CustomPacketPayload>) (StreamCodec<?, ?>) codec;
    }
}
