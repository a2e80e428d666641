// Stand-in for the host (Minecraft): net.minecraft.server.players.PlayerList, the players on a server and their joining and leaving.
package net.minecraft.server.players;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The players are those standing in the server's levels. */
public class PlayerList {
    private static final Logger LOGGER = LoggerFactory.getLogger(PlayerList.class);
    private final MinecraftServer server;

    public PlayerList(final MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        final List<ServerPlayer> players = new ArrayList<>();
        for (final ServerLevel level : server.getAllLevels()) players.addAll(level.players());
        return players;
    }

    /** Every player gets the message, in chat or ({@code overlay}) above the hotbar. */
    public void broadcastSystemMessage(final Component message, final boolean overlay) {
        for (final ServerPlayer player : getPlayers()) player.displayClientMessage(message, overlay);
    }

    public @Nullable ServerPlayer getPlayer(final UUID uuid) {
        for (final ServerPlayer player : getPlayers()) if (player.getUUID().equals(uuid)) return player;
        return null;
    }

    /**
     * A player joins: what was saved of it when it last left (place, level, inventory) is loaded, it
     * enters its level, then the join event fires.
     */
    public void placeNewPlayer(final ServerPlayer player) {
        final Path file = playerFile(player);
        if (Files.exists(file)) {
            try {
                final ValueInput input = TagValueInput.create(ProblemReporter.DISCARDING, server.registryAccess(),
                        NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()));
                player.load(input);
                final ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION,
                        Identifier.parse(input.getStringOr("Dimension", "minecraft:overworld"))));
                if (level != null) player.setServerLevel(level);
            } catch (final IOException e) {
                LOGGER.warn("Could not read the saved data of {}", player.getName().getString(), e);
            }
        }
        player.level().addNewPlayer(player);
        ServerPlayConnectionEvents.fireJoin(player.connection, server);
    }

    /** A player leaves: the disconnect event fires, its data is saved, then it leaves its level. */
    public void remove(final ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        final TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, server.registryAccess());
        player.saveWithoutId(output);
        final Path file = playerFile(player);
        try {
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(output.buildResult(), file);
        } catch (final IOException e) {
            LOGGER.warn("Could not save the data of {}", player.getName().getString(), e);
        }
        player.level().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    /**
     * Plumbing: {@code player} leaves and comes back as a new player object made by {@code rejoined}
     * (in the overworld, as any joining player is, until its saved data is loaded).
     */
    public <P extends ServerPlayer> P rejoin(final ServerPlayer player, final Function<ServerLevel, P> rejoined) {
        remove(player);
        final P back = rejoined.apply(server.overworld());
        placeNewPlayer(back);
        return back;
    }

    private Path playerFile(final ServerPlayer player) {
        return server.getWorldPath("playerdata").resolve(player.getStringUUID() + ".dat");
    }

    /** Sends border changes of the level to players; no client listens in the stand-in. */
    public void addWorldborderListener(final ServerLevel level) {}
}
