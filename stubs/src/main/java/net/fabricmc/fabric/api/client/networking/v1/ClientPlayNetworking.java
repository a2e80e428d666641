// Stand-in for the host (Fabric API): net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking, payloads between the client and the integrated server, in one process.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    /** Handles clientbound payloads of {@code type}; false if a handler was already there. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                 PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.clientboundPlay().contains(type)) {
            throw new IllegalArgumentException("Cannot register a handler: payload type " + type
                    + " is not registered clientbound");
        }
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Sends {@code payload} to the server, which gets it (encoded and decoded on the way) from the client's player. */
    public static void send(CustomPacketPayload payload) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) {
            throw new IllegalStateException("Cannot send " + payload.type() + ": the client is not in a world");
        }
        connection.server().handleCustomPayload(payload);
    }

    /**
     * Plumbing: hands a payload the server sent (already decoded) to the receiver for its type, on the
     * client's thread; a type without a receiver is dropped.
     */
    @SuppressWarnings("unchecked")
    public static void handle(Minecraft client, CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler =
                (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type());
        LocalPlayer player = client.player;
        if (handler == null || player == null) {
            return;
        }
        handler.receive(payload, new Context() {
            @Override
            public Minecraft client() {
                return client;
            }

            @Override
            public LocalPlayer player() {
                return player;
            }
        });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();

        LocalPlayer player();
    }
}
