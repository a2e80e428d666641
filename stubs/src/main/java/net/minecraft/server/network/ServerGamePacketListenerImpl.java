// Stand-in for the host (Minecraft): net.minecraft.server.network.ServerGamePacketListenerImpl, a player's connection (here only its player).
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(final ServerPlayer player) {
        this.player = player;
    }
}
