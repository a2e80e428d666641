package com.calrerel;

import com.calrerel.ship.SampleShip;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelStorageSource;

/**
 * One stand-in server for the whole test run, started after the mod's entry point has run, with one
 * operator player in the flat overworld. Each test takes its own site so tests don't meet.
 */
public final class TestHost {
    private static MinecraftServer server;
    private static ServerPlayer player;
    private static int sites;

    private TestHost() {}

    public static synchronized MinecraftServer server() {
        if (server == null) {
            new Starships().onInitialize();
            try {
                server = new MinecraftServer(new LevelStorageSource.LevelStorageAccess(
                        Files.createTempDirectory("starships-test")), 20261217L);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.start();
            player = new ServerPlayer(server, server.overworld(), "Tester");
            server.getPlayerList().placeNewPlayer(player);
        }
        return server;
    }

    public static ServerLevel overworld() {
        return server().overworld();
    }

    public static ServerPlayer player() {
        server();
        return player;
    }

    /** A fresh place for one test, 256 blocks from the others and above the flat ground. */
    public static synchronized BlockPos site() {
        return new BlockPos(1024 + 256 * sites++, 60, 1024);
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server().tickServer();
    }

    /** The sample ship stamped with its frame origin at {@code origin}, finished as /starships sample does. */
    public static SampleShip.Built sample(ServerLevel level, BlockPos origin) {
        SampleShip.Built built = SampleShip.build((relative, state) -> level.setBlock(origin.offset(relative), state, 3));
        SampleShip.finish(level, built, origin::offset);
        return built;
    }
}
