// Stand-in for the host (Minecraft): net.minecraft.client.Minecraft, the game client; it runs in the integrated server's process and thread and shares its player and level.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeRecorder;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.gizmos.GizmoProperties;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.server.MinecraftServer;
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
    /** The integrated server's player, seen from the client (the same object). */
    public @Nullable LocalPlayer player;
    /** A view of the level {@link #player} is in. */
    public @Nullable ClientLevel level;
    public @Nullable MultiPlayerGameMode gameMode;
    /** What the crosshair points at, picked each tick. */
    public @Nullable HitResult hitResult;
    private final Camera camera = new Camera(this);
    private @Nullable EntityRenderDispatcher entityRenderDispatcher;
    private final ModelManager modelManager = new ModelManager();
    private final BlockColors blockColors = new BlockColors();
    private @Nullable LevelExtractor levelExtractor;
    private @Nullable SubmitNodeRecorder lastLevelFrame;
    /** The gizmos submitted during the current tick; they last until the next one. */
    private final List<GizmoProperties> perTickGizmos = new ArrayList<>();

    /**
     * Plumbing: the one client; it takes what the server sends to its player from now on, at once
     * (same thread): the objects are shared, so handling it later could put a stale copy over newer
     * server state.
     */
    public Minecraft() {
        instance = this;
        ServerPlayNetworking.connectClient((target, payload) -> {
            if (target == player) {
                followPlayer();
                ClientPlayNetworking.handle(this, payload);
            }
        });
    }

    public static Minecraft getInstance() {
        if (instance == null) {
            throw new IllegalStateException("No client has been started");
        }
        return instance;
    }

    /** Plumbing: the client plays as {@code player} (made by the integrated server), or leaves the world (null). */
    public void setPlayer(@Nullable LocalPlayer player) {
        if (player == null) {
            gui.setScreen(null);
        }
        this.player = player;
        this.level = null;
        this.hitResult = null;
        this.gameMode = player == null ? null : new MultiPlayerGameMode(this);
        followPlayer();
    }

    /**
     * Plumbing: the player leaves the integrated server and joins again as a new player object, loaded
     * from what the server saved as it left (as on the host, the client is connected before it joins).
     */
    public LocalPlayer rejoin() {
        LocalPlayer old = player;
        if (old == null) {
            throw new IllegalStateException("Not in a world");
        }
        MinecraftServer server = old.getServer();
        String name = old.getName().getString();
        setPlayer(null);
        return server.getPlayerList().rejoin(old, level -> {
            LocalPlayer back = new LocalPlayer(this, server, level, name);
            setPlayer(back);
            return back;
        });
    }

    /** A new level view whenever the player has moved to another level. */
    private void followPlayer() {
        if (player != null && (level == null || level.serverLevel() != player.level())) {
            level = new ClientLevel(player.level());
        }
    }

    /** One client tick: START_CLIENT_TICK, the pick, input, the level's end-of-tick event, then END_CLIENT_TICK. */
    public void tick() {
        followPlayer();
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        perTickGizmos.clear();
        if (player != null && level != null) {
            pick();
            if (gui.screen() == null) {
                handleKeybinds();
            }
            player.input.tick(options);
            // The host's client reports its input to the server each tick.
            player.setLastClientInput(player.input.keyPresses);
            ClientTickEvents.END_LEVEL_TICK.invoker().onEndTick(level);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** The clicks queued on action keys; what START_CLIENT_TICK listeners left of them acts here. */
    private void handleKeybinds() {
        while (options.keyInventory.consumeClick()) {
            // no inventory screen in this stand-in: the click is used up
        }
        while (options.keyDrop.consumeClick()) {
            ItemStack one = player.getInventory().removeItem(player.getInventory().getSelectedSlot(), 1);
            player.drop(one, true);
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

    /** Plumbing (the attack key): a left-click hits the entity aimed at; blocks are not broken here. */
    public void startAttack() {
        if (player != null && gameMode != null && hitResult instanceof EntityHitResult hit) {
            gameMode.attack(player, hit.getEntity());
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
        followPlayer();
        if (player != null) {
            camera.setup(player, !options.getCameraType().isFirstPerson(), partialTick);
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
