/*
 * Registers the client side of the starship mod when the client starts: renderers, menu screens,
 * packet receivers, tick callbacks and entity load listeners. Most incoming payloads open a screen
 * built from that payload, which replaces any open screen. The two ship-block payloads instead
 * rebuild the structure of the matching StarshipEntity already in the client level. Two static
 * hooks on StarshipEntity are set so that moving or turning a ship carries the local player with
 * it. Load and unload events keep ShipRegistry in step with the ships the client currently holds.
 */
package com.calrerel.client;

import com.calrerel.client.alien.AlienModel;
import com.calrerel.client.alien.AlienRenderer;
import com.calrerel.entity.ShipRegistry;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.network.CloakPayload;
import com.calrerel.network.PlottingPayload;
import com.calrerel.network.ShipBlockStatesPayload;
import com.calrerel.network.ShipBlocksPayload;
import com.calrerel.network.ShipReportPayload;
import com.calrerel.network.ShipStructurePayload;
import com.calrerel.network.TacticalPayload;
import com.calrerel.network.TractorPayload;
import com.calrerel.network.TransporterActionPayload;
import com.calrerel.network.TransporterPayload;
import com.calrerel.registry.ModBlockEntities;
import com.calrerel.registry.ModEntities;
import com.calrerel.registry.ModMenus;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;

public class StarshipsClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // The factory ignores the renderer context and builds a new CableCamoRenderer each time it
        // is called.
        BlockEntityRendererRegistry.register(ModBlockEntities.POWER_CABLE,
                context -> new CableCamoRenderer());
        EntityRendererRegistry.register(ModEntities.STARSHIP, StarshipRenderer::new);
        // Power and computer consoles open through the menu system, so these screens are tied to
        // server-side menus rather than to payloads.
        MenuScreens.register(ModMenus.POWER_CONSOLE, PowerConsoleScreen::new);
        MenuScreens.register(ModMenus.COMPUTER_CONSOLE, ComputerConsoleScreen::new);
        MachineScreen.register();
        // Each report replaces whatever screen is open with a fresh ShipConsoleScreen built from
        // it; plotting, tactical, tractor and cloak below follow the same pattern.
        ClientPlayNetworking.registerGlobalReceiver(ShipReportPayload.TYPE,
                (payload, context) ->
                        context.client().gui.setScreen(
                                new ShipConsoleScreen(payload)));
        // Structure payloads are handed to ShipStructureReceiver together with the client, instead
        // of opening a screen.
        ClientPlayNetworking.registerGlobalReceiver(ShipStructurePayload.TYPE,
                (payload, context) -> ShipStructureReceiver.receive(payload, context.client()));
        ClientPlayNetworking.registerGlobalReceiver(PlottingPayload.TYPE,
                (payload, context) ->
                        context.client().gui.setScreen(new PlottingScreen(payload)));
        ClientPlayNetworking.registerGlobalReceiver(TacticalPayload.TYPE,
                (payload, context) ->
                        context.client().gui.setScreen(new TacticalScreen(payload)));
        ClientPlayNetworking.registerGlobalReceiver(TractorPayload.TYPE,
                (payload, context) ->
                        context.client().gui.setScreen(new TractorScreen(payload)));
        ClientPlayNetworking.registerGlobalReceiver(CloakPayload.TYPE,
                (payload, context) ->
                        context.client().gui.setScreen(new CloakScreen(payload)));
        // Opens a coordinate prompt prefilled with the X and Z of the block straight below, so a
        // payload whose below is (120, 64, -40) prefills "120" and "-40". Confirming sends a
        // TransporterActionPayload carrying the ship id and pad from this payload plus the entered
        // x and z.
        ClientPlayNetworking.registerGlobalReceiver(TransporterPayload.TYPE,
                (payload, context) ->
                        context.client().gui.setScreen(new CoordinatesScreen(
                                Component.translatable("block.starships.transporter_pad"),
                                "Beam down to " + payload.body() + ". Straight below: "
                                        + payload.below().getX() + ", " + payload.below().getZ(),
                                String.valueOf(payload.below().getX()),
                                String.valueOf(payload.below().getZ()),
                                null,
                                Component.translatable(
                                        "screen.starships.coordinates.energize"),
                                (x, z) -> ClientPlayNetworking.send(
                                        new TransporterActionPayload(payload.shipId(),
                                                payload.pad(), x, z)),
                                null)));
        ClientPlayNetworking.registerGlobalReceiver(ShipBlocksPayload.TYPE,
                (payload, context) -> {
                    // The payload is dropped silently when no level is loaded, when the id does
                    // not resolve to a StarshipEntity, or when that ship has no structure yet.
                    if (context.client().level != null
                            && context.client().level.getEntity(payload.shipId())
                            instanceof StarshipEntity ship
                            && ship.structure() != null) {
                        // The ship gets a new structure that is the old one minus the removed
                        // positions.
                        ship.replaceStructure(
                                ship.structure().without(payload.removed()));
                    }
                });
        ClientPlayNetworking.registerGlobalReceiver(ShipBlockStatesPayload.TYPE,
                (payload, context) -> {
                    if (context.client().level != null
                            && context.client().level.getEntity(payload.shipId())
                            instanceof StarshipEntity ship
                            && ship.structure() != null) {
                        // Positions and states are paired by index, so entry i of positions takes
                        // state i; the two lists are expected to line up. If a position repeats,
                        // the later state overwrites the earlier one in the map.
                        java.util.Map<net.minecraft.core.BlockPos,
                                net.minecraft.world.level.block.state.BlockState> states =
                                new java.util.HashMap<>();
                        for (int i = 0; i < payload.positions().size(); i++) {
                            states.put(payload.positions().get(i),
                                    payload.states().get(i));
                        }
                        // All changed states are applied together in one structure replacement.
                        ship.replaceStructure(ship.structure().withStates(states));
                    }
                });
        // Torpedoes and seats use NoopRenderer, so neither draws anything.
        EntityRendererRegistry.register(ModEntities.PHOTON_TORPEDO,
                net.minecraft.client.renderer.entity.NoopRenderer::new);
        EntityRendererRegistry.register(ModEntities.SEAT, net.minecraft.client.renderer.entity.NoopRenderer::new);
        // The alien model layer is registered under AlienRenderer.LAYER, built from
        // AlienModel.createBodyLayer, for the alien renderer registered next.
        net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry
                .registerModelLayer(AlienRenderer.LAYER, AlienModel::createBodyLayer);
        EntityRendererRegistry.register(ModEntities.ALIEN, AlienRenderer::new);
        // After each level tick, seats are moved to follow their ships.
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_LEVEL_TICK
                .register(com.calrerel.entity.SeatEntity::followShips);
        // Each of these four handlers runs at the end of every client tick; the wiring and breach
        // overlays are fed by the payload receivers just below.
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK
                .register(SuitThrusters::tick);
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK
                .register(ShuttleControls::tick);
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK
                .register(WiringOverlay::tick);
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK
                .register(BreachOverlay::tick);
        ClientPlayNetworking.registerGlobalReceiver(com.calrerel.network.BreachPayload.TYPE,
                (payload, context) -> BreachOverlay.show(payload));
        ClientPlayNetworking.registerGlobalReceiver(com.calrerel.network.WiringPayload.TYPE,
                (payload, context) -> WiringOverlay.show(payload));
        // Antimatter charges are drawn as a thrown item.
        EntityRendererRegistry.register(ModEntities.ANTIMATTER_CHARGE,
                net.minecraft.client.renderer.entity.ThrownItemRenderer::new);
        // Carry players standing on (or crossing) a moving deck with their ship.
        StarshipEntity.clientMoveHook = (ship, oldBox, oldCenter, oldYaw) -> {
            net.minecraft.client.player.LocalPlayer player =
                    Minecraft.getInstance().player;
            // Only the local player is carried, only in the ship's level, and not while riding
            // this ship. The old box is grown 0.5 horizontally and 1.0 vertically, so a player
            // whose feet hover up to a block above the deck still counts.
            if (player != null && player.level() == ship.level()
                    && player.getVehicle() != ship
                    && oldBox.inflate(0.5, 1.0, 0.5)
                    .intersects(player.getBoundingBox())) {
                // The player is moved from the ship's old center and yaw to its new position and
                // yaw, keeping the same place relative to the deck.
                StarshipEntity.carry(player, oldCenter, oldYaw,
                        ship.position(), ship.yaw(), ship.localCenter());
            }
        };
        StarshipEntity.clientTurnHook = (shuttle, oldBox, oldRotation) -> {
            net.minecraft.client.player.LocalPlayer player =
                    Minecraft.getInstance().player;
            if (player != null && player.level() == shuttle.level()
                    && player.getVehicle() != shuttle
                    && oldBox.inflate(0.5, 1.0, 0.5)
                    .intersects(player.getBoundingBox())) {
                // The player's position goes into ship-local coordinates using the rotation before
                // the turn, and back out to world coordinates with the shuttle's current
                // orientation, so the player keeps the same spot on the deck.
                net.minecraft.world.phys.Vec3 local = StarshipEntity.toLocal(player.position(),
                        shuttle.position(), oldRotation, shuttle.localCenter());
                player.setPos(shuttle.toWorld(local));
                // The yaw change is wrapped to [-180, 180). Going from an old heading of 170 to a
                // new yaw of -170 gives -340, which wraps to 20, so the view turns 20 degrees
                // rather than spinning nearly a full circle.
                player.setYRot(player.getYRot()
                        + net.minecraft.util.Mth.wrapDegrees(
                        shuttle.yaw() - StarshipEntity.headingOf(oldRotation)));
            }
        };
        // Shuttle input is also sampled at the start of each client tick.
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.START_CLIENT_TICK
                .register(ShuttleControls::beforeKeys);
        // Ships enter ShipRegistry as they load on the client and leave it as they unload.
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents.ENTITY_LOAD
                .register((entity, level) -> {
                    if (entity instanceof StarshipEntity ship) {
                        ShipRegistry.add(ship);
                    }
                });
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents.ENTITY_UNLOAD
                .register((entity, level) -> {
                    if (entity instanceof StarshipEntity ship) {
                        ShipRegistry.remove(ship);
                    }
                });
    }
}
