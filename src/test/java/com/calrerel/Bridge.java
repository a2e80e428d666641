package com.calrerel;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.calrerel.block.ConsoleBlock;
import com.calrerel.client.BreachOverlay;
import com.calrerel.client.WiringOverlay;
import com.calrerel.entity.ShipAssembler;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.ship.SampleShip;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * The test player on a ship's bridge: the sample built into a ship as the player builds it, its
 * consoles used through the client, and the way home to the overworld spawn when the test is done, with the
 * ships the test kept gone.
 */
public final class Bridge {
    /** Where the player's eyes are to use a console of the sample, in the sample's frame: a clear line to it. */
    public static final Vec3 AT_CENTRAL = new Vec3(7.5, 13.5, 3.5);
    public static final Vec3 AT_PLOTTING = new Vec3(9.5, 12.62, 6.5);
    public static final Vec3 AT_TACTICAL = new Vec3(8.5, 12.62, 6.5);
    public static final Vec3 AT_TRACTOR = new Vec3(10.5, 12.62, 4.5);
    public static final Vec3 AT_CLOAK = new Vec3(8.5, 15.5, 6.5);

    private static final List<StarshipEntity> KEPT = new ArrayList<>();

    private Bridge() {}

    public static Minecraft mc() {
        TestHost.server();
        return Minecraft.getInstance();
    }

    /** A ship the test made, discarded by {@link #home()}. */
    public static StarshipEntity keep(StarshipEntity ship) {
        KEPT.add(ship);
        return ship;
    }

    /** The sample stamped at {@code origin} (frame coordinates) and built into a ship owned by the player. */
    public static StarshipEntity sampleShip(ServerLevel level, BlockPos origin) {
        TestHost.player().systemMessages().clear();
        TestHost.player().overlayMessages().clear();
        StarshipEntity ship = ShipAssembler.build(level, origin.offset(TestHost.sample(level, origin).console()),
                TestHost.player());
        assertNotNull(ship);
        return ship;
    }

    /** A point of the sample's frame where the ship holds it now (it may have moved, turned or warped). */
    public static Vec3 onShip(StarshipEntity ship, Vec3 frame) {
        return ship.toWorld(frame.add(Vec3.atLowerCornerOf(ship.centralConsoleOffset().subtract(SampleShip.CONSOLE))));
    }

    /** The player, eyes at {@code eye} of the sample's frame on the ship, right-clicks {@code console}; the screen it opens. */
    public static Screen use(StarshipEntity ship, BlockPos console, Vec3 eye) {
        return useAt(ship, onShip(ship, eye), onShip(ship, Vec3.atCenterOf(console)));
    }

    /** The player right-clicks a console of any ship by its local cell, from the middle of the cell it faces. */
    public static Screen useFacing(StarshipEntity ship, BlockPos local) {
        BlockPos front = local.relative(ship.structure().stateAt(local).getValue(ConsoleBlock.FACING));
        return useAt(ship, ship.toWorld(Vec3.atCenterOf(front)), ship.toWorld(Vec3.atCenterOf(local)));
    }

    private static Screen useAt(StarshipEntity ship, Vec3 eye, Vec3 target) {
        TestHost.send((ServerLevel) ship.level(), eye.subtract(0, TestHost.player().getEyeHeight(), 0));
        mc().gui.setScreen(null);
        mc().useAt(target);
        return mc().gui.screen();
    }

    /** Clicks the {@code nth} (from 0) button of the open screen whose label passes {@code which}. */
    public static boolean press(int nth, Predicate<String> which) {
        List<AbstractWidget> buttons = mc().gui.screen().children().stream()
                .filter(w -> w instanceof Button && which.test(w.getMessage().getString())).toList();
        AbstractWidget button = buttons.get(nth);
        return mc().gui.clickAt(button.getX() + button.getWidth() / 2.0, button.getY() + button.getHeight() / 2.0);
    }

    /** Everything the player was told, in chat and above the hotbar, one line each. */
    public static String told() {
        ServerPlayer player = TestHost.player();
        return Stream.concat(player.systemMessages().stream(), player.overlayMessages().stream())
                .map(Component::getString).collect(Collectors.joining("\n"));
    }

    /** {@link TestHost#home()}, with no effects left, nothing said, the overlays hidden and the kept ships gone. */
    public static void home() {
        TestHost.player().getActiveEffects().clear();
        TestHost.home();
        for (Player player : List.of(TestHost.player(), TestHost.localPlayer())) {
            player.systemMessages().clear();
            player.overlayMessages().clear();
        }
        WiringOverlay.hide();
        BreachOverlay.hide();
        KEPT.forEach(StarshipEntity::discard);
        KEPT.clear();
    }
}
