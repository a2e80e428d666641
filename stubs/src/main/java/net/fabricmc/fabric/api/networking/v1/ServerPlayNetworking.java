// Stand-in for the host (Fabric API): net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking, payloads between the server and a player's client, in one process.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

public final class ServerPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    /** What each player's client has received, decoded, in order. */
    private static final Map<ServerPlayer, List<CustomPacketPayload>> OUTBOX =
            Collections.synchronizedMap(new WeakHashMap<>());
    /** The in-process client, which takes the decoded payloads sent to its own player. */
    private static volatile @Nullable BiConsumer<ServerPlayer, CustomPacketPayload> client;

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

    /** Encodes {@code payload} with its clientbound codec and delivers the decoded copy to the player's client. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload received = transfer(PayloadTypeRegistry.clientboundPlay(), payload, player);
        OUTBOX.computeIfAbsent(player, p -> Collections.synchronizedList(new ArrayList<>())).add(received);
        BiConsumer<ServerPlayer, CustomPacketPayload> receiver = client;
        if (receiver != null) {
            receiver.accept(player, received);
        }
    }

    /** Plumbing: the client stand-in connects here to get what the server sends (see {@link #send}). */
    public static void connectClient(@Nullable BiConsumer<ServerPlayer, CustomPacketPayload> receiver) {
        client = receiver;
    }

    /** The payloads sent to {@code player}, decoded on the client's side, oldest first; the list may be cleared. */
    public static List<CustomPacketPayload> sentTo(ServerPlayer player) {
        return OUTBOX.computeIfAbsent(player, p -> Collections.synchronizedList(new ArrayList<>()));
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
