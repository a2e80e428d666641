// Stand-in for the host (Minecraft): net.minecraft.server.players.PlayerList, the players on a server and their joining and leaving.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/** The players are those standing in the server's levels. */
public class PlayerList {
    private final MinecraftServer server;

    public PlayerList(final MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        final List<ServerPlayer> players = new ArrayList<>();
        for (final ServerLevel level : server.getAllLevels()) players.addAll(level.players());
        return players;
    }

    public @Nullable ServerPlayer getPlayer(final UUID uuid) {
        for (final ServerPlayer player : getPlayers()) if (player.getUUID().equals(uuid)) return player;
        return null;
    }

    /** A player joins: it enters its level, then the join event fires. */
    public void placeNewPlayer(final ServerPlayer player) {
        player.level().addNewPlayer(player);
        ServerPlayConnectionEvents.fireJoin(new ServerGamePacketListenerImpl(player), server);
    }

    /** A player leaves: the disconnect event fires, then it leaves its level. */
    public void remove(final ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ServerGamePacketListenerImpl(player), server);
        player.level().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    /** Sends border changes of the level to players; no client listens in the stand-in. */
    public void addWorldborderListener(final ServerLevel level) {}
}
