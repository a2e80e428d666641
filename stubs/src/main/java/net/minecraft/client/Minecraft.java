// Stand-in for the host (Minecraft): net.minecraft.client.Minecraft, the game client; it runs in the integrated server's process and thread, with its own level and player.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeRecorder;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.gizmos.GizmoProperties;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class Minecraft {
    private static @Nullable Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    /** The client's own player; the server has its ServerPlayer. */
    public @Nullable LocalPlayer player;
    /** The client's level: its own entities, the blocks of the server level the player is in. */
    public @Nullable ClientLevel level;
    public @Nullable MultiPlayerGameMode gameMode;
    /** What the crosshair points at, picked each tick. */
    public @Nullable HitResult hitResult;
    private @Nullable ClientPacketListener connection;
    private final Camera camera = new Camera(this);
    private @Nullable EntityRenderDispatcher entityRenderDispatcher;
    private final ModelManager modelManager = new ModelManager();
    private final BlockColors blockColors = new BlockColors();
    private @Nullable LevelExtractor levelExtractor;
    private @Nullable SubmitNodeRecorder lastLevelFrame;
    /** The gizmos submitted during the current tick; they last until the next one. */
    private final List<GizmoProperties> perTickGizmos = new ArrayList<>();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        if (instance == null) {
            throw new IllegalStateException("No client has been started");
        }
        return instance;
    }

    /**
     * Plumbing: the client plays as {@code player} of the integrated server from now on; call before
     * the player joins (its joining brings the client its level and its own player).
     */
    public void connect(ServerPlayer player) {
        connection = new ClientPacketListener(this, player.connection);
        player.connection.connect(connection);
    }

    /** Plumbing: the client leaves the world (its connection closes). */
    public void disconnect() {
        gui.setScreen(null);
        if (connection != null) {
            connection.server().disconnect();
        }
        if (level != null) {
            level.close();
        }
        connection = null;
        player = null;
        level = null;
        gameMode = null;
        hitResult = null;
    }

    public @Nullable ClientPacketListener getConnection() {
        return connection;
    }

    /** Plumbing (the connection's): the client is now in {@code level} as {@code player}. */
    public void setLevel(ClientLevel level, LocalPlayer player) {
        if (this.player != player) {
            this.gameMode = new MultiPlayerGameMode(this);
        }
        this.level = level;
        this.player = player;
        this.hitResult = null;
    }

    /**
     * Plumbing: the player leaves the integrated server and joins again as a new player, loaded from
     * what the server saved as it left; returns the server's new player.
     */
    public ServerPlayer rejoin() {
        if (connection == null) {
            throw new IllegalStateException("Not in a world");
        }
        return rejoin(connection.server().player.getName().getString());
    }

    /**
     * Plumbing: as {@link #rejoin()}, but joining as the player called {@code name} (an offline profile
     * from that name); one with nothing saved joins at the overworld spawn, 0.5 63 0.5.
     */
    public ServerPlayer rejoin(String name) {
        if (connection == null) {
            throw new IllegalStateException("Not in a world");
        }
        ServerPlayer old = connection.server().player;
        MinecraftServer server = old.getServer();
        disconnect();
        return server.getPlayerList().rejoin(old, level -> {
            ServerPlayer back = new ServerPlayer(server, level, name);
            back.setPos(0.5, 63, 0.5);
            connect(back);
            return back;
        });
    }

    /**
     * One client tick: START_CLIENT_TICK, the pick, the action keys (only the inventory key, which
     * closes it, while a menu screen is open), the movement keys, the level's entities (the player
     * moves and tells the server), the level's end-of-tick event, END_CLIENT_TICK.
     */
    public void tick() {
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        perTickGizmos.clear();
        if (player != null && level != null) {
            pick();
            if (gui.screen() == null) {
                handleKeybinds();
            } else if (gui.screen() instanceof AbstractContainerScreen<?> && options.keyInventory.consumeClick()) {
                // The inventory key closes a menu screen.
                gui.screen().onClose();
            }
            player.input.tick(options);
            level.tickEntities();
            ClientTickEvents.END_LEVEL_TICK.invoker().onEndTick(level);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** The clicks queued on action keys; what START_CLIENT_TICK listeners left of them acts here. */
    private void handleKeybinds() {
        while (options.keyInventory.consumeClick()) {
            gui.setScreen(new InventoryScreen(player));
        }
        while (options.keyDrop.consumeClick()) {
            connection.server().handleDropItem();
        }
        while (options.keyAttack.consumeClick()) {
            startAttack();
        }
        while (options.keyUse.consumeClick()) {
            startUseItem();
        }
    }

    /** Plumbing: picks what the crosshair points at now, into {@link #hitResult}. */
    public void pick() {
        hitResult = player == null ? null : player.raycastHitResult(1.0F, player);
    }

    /** Plumbing: the player looks at {@code target} and right-clicks what it hits looking there. */
    public void useAt(Vec3 target) {
        if (player != null) {
            player.lookAt(target);
            pick();
            startUseItem();
        }
    }

    /** Plumbing: the player looks at {@code target} and left-clicks what it hits looking there. */
    public void attackAt(Vec3 target) {
        if (player != null) {
            player.lookAt(target);
            pick();
            startAttack();
        }
    }

    /** Plumbing (the attack key): a left-click hits the entity aimed at, or breaks the block aimed at. */
    public void startAttack() {
        if (player == null || gameMode == null) {
            return;
        }
        if (hitResult instanceof EntityHitResult hit) {
            gameMode.attack(player, hit.getEntity());
        } else if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            gameMode.startDestroyBlock(hit.getBlockPos(), hit.getDirection());
        }
    }

    /**
     * Plumbing (the use key): a right-click on what {@link #hitResult} holds, with the main hand, then
     * the off hand, until one acts: an entity is interacted with, a block is used (or the held item on
     * it), else the held item is used in the air.
     */
    public void startUseItem() {
        if (player == null || gameMode == null) {
            return;
        }
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (hitResult instanceof EntityHitResult hit) {
                if (gameMode.interact(player, hit.getEntity(), hit, hand).consumesAction()) {
                    return;
                }
            } else if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
                InteractionResult result = gameMode.useItemOn(player, hand, hit);
                if (result.consumesAction() || result instanceof InteractionResult.Fail) {
                    return;
                }
            }
            if (!stack.isEmpty() && gameMode.useItem(player, hand).consumesAction()) {
                return;
            }
        }
    }

    /**
     * Plumbing: one frame: the camera follows the player, the level is extracted (see
     * {@link #lastLevelFrame}), then the open screen is drawn; returns what the screen drew.
     */
    public GuiGraphicsExtractor renderFrame(float partialTick) {
        if (player != null) {
            camera.setup(player, partialTick);
            if (levelExtractor == null) {
                levelExtractor = new LevelExtractor(this);
            }
            lastLevelFrame = levelExtractor.extractFrame(partialTick);
        }
        return gui.extract(partialTick);
    }

    /** Plumbing: what the level's renderers submitted in the last frame, or null before the first. */
    public @Nullable SubmitNodeRecorder lastLevelFrame() {
        return lastLevelFrame;
    }

    /** Gizmos submitted until the returned collection closes are kept for this tick. */
    public Gizmos.TemporaryCollection collectPerTickGizmos() {
        return Gizmos.withCollector(perTickGizmos);
    }

    /** Plumbing: the gizmos shown this tick. */
    public List<GizmoProperties> perTickGizmos() {
        return List.copyOf(perTickGizmos);
    }

    /** Made on first use: it builds the renderers registered by then. */
    public EntityRenderDispatcher getEntityRenderDispatcher() {
        if (entityRenderDispatcher == null) {
            entityRenderDispatcher = new EntityRenderDispatcher();
        }
        return entityRenderDispatcher;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    /** Plumbing: the camera the last frame was seen from. */
    public Camera getCamera() {
        return camera;
    }
}
