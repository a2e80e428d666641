package com.calrerel;

import com.calrerel.ship.SampleShip;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import mezz.jei.standin.JeiStandIn;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

/**
 * One stand-in host for the whole test run, started as the host program starts it ({@link Main.Host#start}):
 * the loader calls the main and client entry points and the JEI plugin, then an integrated server starts with
 * one operator player, whom the client plays: {@link #player()} is the server's player, {@link #localPlayer()}
 * the client's own. Each test takes its own site so tests don't meet.
 */
public final class TestHost {
    private static MinecraftServer server;
    private static Minecraft client;
    private static ServerPlayer player;
    private static JeiStandIn jei;
    private static int sites;

    private TestHost() {}

    public static synchronized MinecraftServer server() {
        if (server == null) {
            Main.Host host;
            try {
                host = Main.Host.start(Files.createTempDirectory("starships-test"), 20261217L, "Tester");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            client = host.client();
            jei = host.jei();
            server = host.server();
            player = host.player();
        }
        return server;
    }

    public static ServerLevel overworld() {
        return server().overworld();
    }

    /** The server's player. */
    public static ServerPlayer player() {
        server();
        return player;
    }

    /** The client's own player (in the client's level). */
    public static LocalPlayer localPlayer() {
        server();
        return client.player;
    }

    public static JeiStandIn jei() {
        server();
        return jei;
    }

    /** A fresh place for one test, 256 blocks from the others and above the flat ground. */
    public static synchronized BlockPos site() {
        return new BlockPos(1024 + 256 * sites++, 60, 1024);
    }

    /**
     * Puts the shared player back as the next test expects it: no screen or menu open, riding nothing,
     * standing at the overworld spawn, with nothing in its inventory, in survival, unhurt and with full air;
     * the client hears of it at once.
     */
    public static void home() {
        ServerPlayer p = player();
        if (client.gui.screen() != null) client.gui.screen().onClose();
        p.closeContainer();
        p.stopRiding();
        send(overworld(), new Vec3(0.5, 63, 0.5));
        p.getInventory().clearContent();
        p.setGameMode(GameType.SURVIVAL);
        p.setHealth(p.getMaxHealth());
        p.invulnerableTime = 0;
        p.setAirSupply(p.getMaxAirSupply());
        // What the server's next tick would send: the player's state, and that it rides nothing.
        p.connection.tick();
        client.player.stopRiding();
    }

    /** How many of {@code item} the player carries, in all its inventory's slots. */
    public static int carried(Item item) {
        Inventory inventory = player().getInventory();
        int n = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (inventory.getItem(i).is(item)) {
                n += inventory.getItem(i).getCount();
            }
        }
        return n;
    }

    /** Teleports the player, standing still, to {@code pos} in {@code level} (another level too). */
    public static void send(ServerLevel level, Vec3 pos) {
        player().teleport(new TeleportTransition(level, pos, Vec3.ZERO, 0, 0, TeleportTransition.DO_NOTHING));
    }

    /** The player leaves and joins again, as the host program's {@code relog} does; returns the server's new player. */
    public static synchronized ServerPlayer relog() {
        server();
        player = client.rejoin();
        return player;
    }

    /** Game ticks: each a server tick, then a client tick. */
    public static void tick(int ticks) {
        server();
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            client.tick();
        }
    }

    /** The sample ship stamped with its frame origin at {@code origin}, finished as /starships sample does. */
    public static SampleShip.Built sample(ServerLevel level, BlockPos origin) {
        SampleShip.Built built = SampleShip.build((relative, state) -> level.setBlock(origin.offset(relative), state, 3));
        SampleShip.finish(level, built, origin::offset);
        return built;
    }
}
