// Stand-in for the host (Fabric API): net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking, payloads between the server and a player's client, in one process.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {
    }

    /** Handles serverbound payloads of {@code type}; false if a handler was already there. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                 PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.serverboundPlay().contains(type)) {
            throw new IllegalArgumentException("Cannot register a handler: payload type " + type
                    + " is not registered serverbound");
        }
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /**
     * Encodes {@code payload} with its clientbound codec and hands the decoded copy to the client that
     * plays {@code player}, at once (none: it is dropped).
     */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload received = transfer(PayloadTypeRegistry.clientboundPlay(), payload, player);
        ClientGamePacketListener client = player.connection.client();
        if (client != null) {
            client.handleCustomPayload(received);
        }
    }

    /**
     * A payload from {@code player}'s client: encoded with its serverbound codec, decoded here and handed
     * to the receiver registered for its type (none: dropped, as the host ignores unhandled payloads).
     */
    @SuppressWarnings("unchecked")
    public static void receive(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload received = transfer(PayloadTypeRegistry.serverboundPlay(), payload, player);
        PlayPayloadHandler<CustomPacketPayload> handler =
                (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(received.type());
        if (handler != null) {
            MinecraftServer server = player.level().getServer();
            handler.receive(received, new Context() {
                @Override
                public MinecraftServer server() {
                    return server;
                }

                @Override
                public ServerPlayer player() {
                    return player;
                }
            });
        }
    }

    /** Writes the payload into a byte buffer and reads it back, as the other side would. */
    private static CustomPacketPayload transfer(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry,
                                                CustomPacketPayload payload, ServerPlayer player) {
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec = registry.codec(payload.type());
        ByteBuf bytes = Unpooled.buffer();
        try {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(bytes, player.level().getServer().registryAccess());
            codec.encode(buf, payload);
            CustomPacketPayload decoded = codec.decode(buf);
            if (bytes.isReadable()) {
                throw new IllegalStateException("Payload " + payload.type() + " left " + bytes.readableBytes()
                        + " bytes unread");
            }
            return decoded;
        } finally {
            bytes.release();
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        ServerPlayer player();
    }
}
