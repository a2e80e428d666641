// Stand-in for the host (Fabric API): net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents, fired when a player joins or leaves.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(listeners -> (handler, sender, server) -> {
        for (Join listener : listeners) {
            listener.onPlayReady(handler, sender, server);
        }
    });

    public static final Event<Disconnect> DISCONNECT = new Event<>(listeners -> (handler, server) -> {
        for (Disconnect listener : listeners) {
            listener.onPlayDisconnect(handler, server);
        }
    });

    private ServerPlayConnectionEvents() {
    }

    /** Fires {@link #JOIN} for a player who has just entered the game; replies go through ServerPlayNetworking. */
    public static void fireJoin(ServerGamePacketListenerImpl handler, MinecraftServer server) {
        JOIN.invoker().onPlayReady(handler, payload -> ServerPlayNetworking.send(handler.player, payload), server);
    }

    @FunctionalInterface
    public interface Join {
        void onPlayReady(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(ServerGamePacketListenerImpl handler, MinecraftServer server);
    }
}
