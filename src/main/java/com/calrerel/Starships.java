/*
 * Fabric mod entry point that, during initialization, fills the content registries, registers the
 * globe chunk generator codec and every network payload type, and wires server-side receivers,
 * tick hooks, entity events and commands. Each client request names a ship by entity id; the
 * receiver looks that entity up in the sender's level, checks that the player is close enough, and
 * only then hands off to a ship helper such as ShipAssembler, Tactical, Cloak, Transporter or
 * Shuttle. Each serverbound payload type is registered before the receiver that handles it. A
 * shared ship registry is kept in step with ship entities loading and unloading, and a ship's
 * structure is pushed to each client that starts tracking it.
 */
package com.calrerel;

import com.calrerel.alien.AlienLife;
import com.calrerel.alien.Settlements;
import com.calrerel.command.StarshipsCommand;
import com.calrerel.entity.Cloak;
import com.calrerel.entity.Reboarding;
import com.calrerel.entity.SeatEntity;
import com.calrerel.entity.ShipAssembler;
import com.calrerel.entity.ShipRegistry;
import com.calrerel.entity.Shuttle;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.entity.Tactical;
import com.calrerel.entity.Transporter;
import com.calrerel.network.BreachPayload;
import com.calrerel.network.CloakActionPayload;
import com.calrerel.network.CloakPayload;
import com.calrerel.network.PlotCoursePayload;
import com.calrerel.network.PlottingPayload;
import com.calrerel.network.ShipActionPayload;
import com.calrerel.network.ShipBlockStatesPayload;
import com.calrerel.network.ShipBlocksPayload;
import com.calrerel.network.ShipReportPayload;
import com.calrerel.network.ShipStructurePayload;
import com.calrerel.network.ShuttleControlPayload;
import com.calrerel.network.TacticalActionPayload;
import com.calrerel.network.TacticalPayload;
import com.calrerel.network.TractorActionPayload;
import com.calrerel.network.TractorPayload;
import com.calrerel.network.TransporterActionPayload;
import com.calrerel.network.TransporterPayload;
import com.calrerel.network.WarpPayload;
import com.calrerel.network.WiringPayload;
import com.calrerel.registry.ModBlockEntities;
import com.calrerel.registry.ModBlocks;
import com.calrerel.registry.ModCreativeTab;
import com.calrerel.registry.ModEntities;
import com.calrerel.registry.ModItems;
import com.calrerel.registry.ModMenus;
import com.calrerel.registry.ModWorldgen;
import com.calrerel.ship.HullIntegrity;
import com.calrerel.ship.ShipAnalyzer;
import com.calrerel.ship.ShipScan;
import com.calrerel.ship.ShipScanner;
import com.calrerel.space.GalaxyLevels;
import com.calrerel.space.GlobeChunkGenerator;
import com.calrerel.space.GlobeHazards;
import com.calrerel.space.PlayerEnvironment;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Initializer run once at mod load; all of its state is static, so the receivers and helpers reach
 * it without an instance.
 */
public class Starships implements ModInitializer {
    /**
     * Namespace for every identifier built by id() and the name of the shared logger.
     */
    public static final String MOD_ID = "starships";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** Max distance from a ship's bounds for a player to use its consoles. */
    private static final double ACTION_RANGE = 8;

    @Override
    public void onInitialize() {
        // Content registries are filled first, so later steps that read their fields, such as the
        // attribute registration for ModEntities.ALIEN and the final log of ModBlocks.ALL, see
        // populated values.
        ModBlocks.init();
        ModItems.init();
        ModBlockEntities.init();
        ModMenus.init();
        ModCreativeTab.init();
        ModEntities.init();
        ModWorldgen.init();
        // Registers the globe generator's codec under starships:globe, so dimension data can name
        // that generator type and have it decoded.
        Registry.register(BuiltInRegistries.CHUNK_GENERATOR, id("globe"), GlobeChunkGenerator.CODEC);

        // Clientbound types travel from server to client and serverbound types from client to
        // server; each one pairs a payload type with the stream codec used to encode and decode
        // it.
        PayloadTypeRegistry.clientboundPlay().register(ShipReportPayload.TYPE, ShipReportPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ShipStructurePayload.TYPE, ShipStructurePayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(PlottingPayload.TYPE, PlottingPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ShipActionPayload.TYPE, ShipActionPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(PlotCoursePayload.TYPE, PlotCoursePayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(WarpPayload.TYPE, WarpPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ShipBlocksPayload.TYPE, ShipBlocksPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ShipBlockStatesPayload.TYPE,
                ShipBlockStatesPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(WiringPayload.TYPE, WiringPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(BreachPayload.TYPE, BreachPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(TacticalPayload.TYPE, TacticalPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(TractorPayload.TYPE, TractorPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(TacticalActionPayload.TYPE, TacticalActionPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(TractorActionPayload.TYPE, TractorActionPayload.STREAM_CODEC);
        // Only acts if the id resolves to a StarshipEntity and the player stands inside the ship's
        // bounding box grown by ACTION_RANGE on every side; for a box spanning x 0 to 20, a player
        // at x 27 passes and one at x 29 is ignored.
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(
                TacticalActionPayload.TYPE, (payload, context) -> {
                    var player = context.player();
                    var entity = player.level().getEntity(payload.shipId());
                    if (entity instanceof StarshipEntity ship
                            && ship.getBoundingBox().inflate(ACTION_RANGE).contains(player.position()))
                        Tactical.action(ship, payload, player);
                });
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(
                TractorActionPayload.TYPE, (payload, context) -> {
                    // Same lookup and range check as the tactical receiver; only the asteroid
                    // named in the payload is passed on.
                    var player = context.player();
                    var entity = player.level().getEntity(payload.shipId());
                    if (entity instanceof StarshipEntity ship
                            && ship.getBoundingBox().inflate(ACTION_RANGE).contains(player.position()))
                        com.calrerel.entity.TractorBeam.action(ship, payload.asteroid(), player);
                });
        PayloadTypeRegistry.clientboundPlay().register(CloakPayload.TYPE, CloakPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(CloakActionPayload.TYPE, CloakActionPayload.STREAM_CODEC);
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(
                CloakActionPayload.TYPE,
                (payload, context) -> {
                    var player = context.player();
                    var entity = player.level().getEntity(payload.shipId());
                    // Ignored without feedback when the entity is missing, is not a ship, or the
                    // player is out of range.
                    if (entity instanceof StarshipEntity ship
                            && ship.getBoundingBox().inflate(ACTION_RANGE).contains(player.position()))
                        Cloak.toggle(ship, player);
                });
        PayloadTypeRegistry.clientboundPlay().register(TransporterPayload.TYPE, TransporterPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(TransporterActionPayload.TYPE,
                TransporterActionPayload.STREAM_CODEC);
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(
                TransporterActionPayload.TYPE,
                (payload, context) -> {
                    var player = context.player();
                    var entity = player.level().getEntity(payload.shipId());
                    // Range here is measured from the pad rather than the ship box: structure() is
                    // checked for null before stateAt is called, the pad must hold a
                    // TRANSPORTER_PAD in ship coordinates, and the pad centre, mapped to world
                    // space, must lie within squared distance 64 (8 blocks); a player 7 blocks
                    // away gives 49 and passes, one 9 blocks away gives 81 and fails.
                    if (entity instanceof StarshipEntity ship && ship.structure() != null
                            && ship.structure().stateAt(payload.pad()).is(ModBlocks.TRANSPORTER_PAD)
                            && ship.toWorld(net.minecraft.world.phys.Vec3.atCenterOf(payload.pad()))
                                    .distanceToSqr(player.position()) <= 64)
                        Transporter.beamDown(player, ship, payload.pad(), payload.x(), payload.z());
                });
        PayloadTypeRegistry.serverboundPlay().register(ShuttleControlPayload.TYPE,
                ShuttleControlPayload.STREAM_CODEC);
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(
                ShuttleControlPayload.TYPE,
                (payload, context) -> {
                    var entity = context.player().level().getEntity(payload.shipId());
                    // The pitch, yaw, roll, mode and fire flag are forwarded unchanged once the
                    // ship box range check passes.
                    if (entity instanceof StarshipEntity shuttle
                            && shuttle.getBoundingBox().inflate(ACTION_RANGE).contains(context.player().position()))
                        Shuttle.control(shuttle, context.player(), payload.mode(),
                                payload.pitch(), payload.yaw(), payload.roll(), payload.fire());
                });
        // These four hooks run at the end of every server tick, after all levels have ticked.
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.END_SERVER_TICK.register(Transporter::tick);
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.END_SERVER_TICK.register(PlayerEnvironment::tick);
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.END_SERVER_TICK.register(AlienLife::tick);
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.END_SERVER_TICK.register(Settlements::tick);
        // Living entity types need default attributes registered before any instance is created,
        // so the alien's attributes are supplied here.
        net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry.register(
                com.calrerel.registry.ModEntities.ALIEN, com.calrerel.alien.AlienEntity.createAttributes());
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(
                WarpPayload.TYPE,
                (payload, context) -> {
                    var player = context.player();
                    var entity = player.level().getEntity(payload.shipId());
                    if (entity instanceof StarshipEntity ship
                            && ship.getBoundingBox().inflate(ACTION_RANGE).contains(player.position()))
                        if (payload.destination().startsWith("scan:"))
                            ShipAssembler.scanSystem(ship, payload.destination().substring("scan:".length()), player);
                        else
                            ShipAssembler.warp(ship, payload.destination(), player);
                });
        // Console actions have several cases with their own checks, so they are handled in
        // handleShipAction.
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(
                ShipActionPayload.TYPE,
                (payload, context) -> handleShipAction(payload, context.player()));
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(
                PlotCoursePayload.TYPE,
                (payload, context) -> {
                    var player = context.player();
                    var entity = player.level().getEntity(payload.shipId());
                    if (entity instanceof StarshipEntity ship
                            && ship.getBoundingBox().inflate(ACTION_RANGE).contains(player.position()))
                        ShipAssembler.plotCourse(ship, payload, player);
                });

        // Routes block use through ReinforcedGlass.useOnGlass, whose result decides how the
        // interaction continues.
        UseBlockCallback.EVENT.register(com.calrerel.block.ReinforcedGlass::useOnGlass);
        CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, selection) -> {
            StarshipsCommand.register(dispatcher, buildContext);
        });

        // keep the ship registry in sync as ship entities load/unload
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            // The same registry instance is added here and removed on unload.
            if (entity instanceof StarshipEntity ship)
                ShipRegistry.add(ship);
        });
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) -> {
            if (entity instanceof StarshipEntity ship)
                ShipRegistry.remove(ship);
        });
        // Unlike the server-tick hooks above, these run once per level at the end of that level's
        // tick.
        ServerTickEvents.END_LEVEL_TICK.register(GlobeHazards::checkPlayers);
        GalaxyLevels.init();
        Reboarding.init();
        ServerTickEvents.END_LEVEL_TICK.register(SeatEntity::followShips);
        // When a player begins tracking a ship that has a structure, its serialized bytes are
        // split into a sequence of payloads and each is sent to that player in order; ships
        // without a structure send nothing.
        EntityTrackingEvents.START_TRACKING.register((entity, player) -> {
            if (entity instanceof StarshipEntity ship && ship.structure() != null)
                for (var part : ShipStructurePayload.split(
                        ship.getId(), ship.structure().toBytes()))
                    ServerPlayNetworking.send(player, part);
        });

        // Logs how many blocks ModBlocks.ALL holds once setup has finished.
        LOGGER.info("Starships loaded {} blocks", ModBlocks.ALL.size());
    }

    /**
     * Handles a ship console action: build a ship, show wiring problems,
     * show hull breaches, or land a ship.
     */
    private static void handleShipAction(ShipActionPayload payload, ServerPlayer player) {
        ServerLevel level = player.level();
        switch (payload.action()) {
            // Building works from a console block rather than an existing ship, so range is
            // measured to the console centre: more than 8 blocks away (squared distance over 64)
            // or a position that no longer holds a CENTRAL_CONSOLE_UNIT ends the request silently.
            case BUILD -> {
                if (player.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(payload.console())) > 8 * 8
                        || !level.getBlockState(payload.console()).is(ModBlocks.CENTRAL_CONSOLE_UNIT))
                    return;
                ShipAssembler.build(level, payload.console(), player);
            }
            // Same console range and block check as BUILD.
            case SHOW_WIRING -> {
                if (player.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(payload.console())) > 8 * 8
                        || !level.getBlockState(payload.console()).is(ModBlocks.CENTRAL_CONSOLE_UNIT))
                    return;
                // A fresh scan from the console feeds the wiring analysis; positions and fixes are
                // then sent as two lists built from the same problem list, so entries at the same
                // index belong together.
                var problems = ShipAnalyzer.wiringProblems(
                        level, ShipScanner.scan(level, payload.console()));
                ServerPlayNetworking.send(player, new WiringPayload(
                        problems.stream().map(ShipAnalyzer.WiringProblem::pos).toList(),
                        problems.stream().map(ShipAnalyzer.WiringProblem::fix).toList()));
                // With no problems the player gets the ok message; otherwise the message carries
                // the problem count and WiringPayload.SECONDS.
                player.sendSystemMessage(problems.isEmpty()
                        ? net.minecraft.network.chat.Component.translatable("message.starships.wiring.ok")
                        : net.minecraft.network.chat.Component.translatable("message.starships.wiring.problems",
                                problems.size(), WiringPayload.SECONDS));
            }
            // Same console range and block check as BUILD.
            case SHOW_BREACHES -> {
                if (player.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(payload.console())) > 8 * 8
                        || !level.getBlockState(payload.console()).is(ModBlocks.CENTRAL_CONSOLE_UNIT))
                    return;
                ShipScan scan = ShipScanner.scan(level, payload.console());
                // A failed scan yields an empty list instead of running the hull check, so the
                // player is then told that no breaches were found.
                var breaches = scan.failed() ? java.util.List.<HullIntegrity.Breach>of()
                        : HullIntegrity.breaches(level, scan);
                // The hole, reaches and path values go out as three parallel lists, indexed the
                // same as the breach list.
                ServerPlayNetworking.send(player, new BreachPayload(
                        breaches.stream().map(HullIntegrity.Breach::hole).toList(),
                        breaches.stream().map(HullIntegrity.Breach::reaches).toList(),
                        breaches.stream().map(HullIntegrity.Breach::path).toList()));
                // With no breaches the player gets the none message; otherwise it carries the
                // breach count and BreachPayload.SECONDS.
                player.sendSystemMessage(breaches.isEmpty()
                        ? net.minecraft.network.chat.Component.translatable("message.starships.breaches.none")
                        : net.minecraft.network.chat.Component.translatable("message.starships.breaches.found",
                                breaches.size(), BreachPayload.SECONDS));
            }
            case LAND -> {
                // Landing targets an existing ship, so it uses the ship id and the ship-box range
                // check instead of the console checks above.
                if (level.getEntity(payload.shipId()) instanceof StarshipEntity ship
                        && ship.getBoundingBox().inflate(ACTION_RANGE).contains(player.position()))
                    ShipAssembler.land(ship, player);
            }
        }
    }

    /**
     * Builds an identifier in this mod's namespace; id("globe") gives starships:globe.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
