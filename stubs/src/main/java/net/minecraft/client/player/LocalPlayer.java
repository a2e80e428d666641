// Stand-in for the host (Minecraft): net.minecraft.client.player.LocalPlayer, the client's own player; here it is the integrated server's player object itself.
package net.minecraft.client.player;

import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Being the server's player, it moves, rides and is told things through the server's own code; the
 * client adds its input, its pick and its screens.
 */
public class LocalPlayer extends ServerPlayer {
    /** How far away an entity can be targeted. */
    private static final double ENTITY_REACH = 3.0;

    private final Minecraft minecraft;
    public ClientInput input = new ClientInput();

    /** Plumbing: the client's player, made by the integrated server like any of its players. */
    public LocalPlayer(Minecraft minecraft, MinecraftServer server, ServerLevel level, String name) {
        super(server, level, name);
        this.minecraft = minecraft;
    }

    /**
     * What the view from {@code camera} targets: the nearest of the first block along the view within
     * block reach and an entity within entity reach; a miss when neither is there.
     */
    public HitResult raycastHitResult(float partialTicks, Entity camera) {
        double blockReach = blockInteractionRange();
        double reach = Math.max(blockReach, ENTITY_REACH);
        Vec3 eye = camera.getEyePosition(partialTicks);
        Vec3 view = camera.getViewVector(partialTicks);
        Vec3 end = eye.add(view.scale(reach));
        BlockHitResult block = level().clip(
                new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, camera));
        double blockDistanceSqr = block.getType() == HitResult.Type.MISS
                ? reach * reach : block.getLocation().distanceToSqr(eye);
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(camera, eye, end,
                camera.getBoundingBox().expandTowards(view.scale(reach)).inflate(1.0),
                e -> !e.isSpectator() && e.isPickable(), blockDistanceSqr);
        if (entity != null) {
            // Nearer than any block: the entity, if it is within reach; otherwise it hides what is behind.
            return entity.getLocation().distanceToSqr(eye) <= ENTITY_REACH * ENTITY_REACH
                    ? entity : miss(end, camera);
        }
        return block.getType() != HitResult.Type.MISS && blockDistanceSqr <= blockReach * blockReach
                ? block : miss(end, camera);
    }

    /** Plumbing: turns the player so its eyes look straight at {@code target}. */
    public void lookAt(Vec3 target) {
        Vec3 d = target.subtract(getEyePosition());
        double horizontal = Math.sqrt(d.x * d.x + d.z * d.z);
        setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        setXRot((float) Math.toDegrees(Math.atan2(-d.y, horizontal)));
        setOldPosAndRot();
    }

    private static BlockHitResult miss(Vec3 end, Entity camera) {
        return BlockHitResult.miss(end, Direction.fromYRot(camera.getYRot()), BlockPos.containing(end));
    }

    /** Walks and jumps by the held keys, as the host's client moves its own player. */
    @Override
    public void aiStep() {
        Input keys = input.keyPresses;
        xxa = keys.left() == keys.right() ? 0.0F : keys.left() ? 1.0F : -1.0F;
        zza = keys.forward() == keys.backward() ? 0.0F : keys.forward() ? 1.0F : -1.0F;
        setJumping(keys.jump());
        super.aiStep();
    }

    /** The menu opens on the server; the client then shows that very menu in its screen. */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        OptionalInt id = super.openMenu(provider);
        AbstractContainerMenu menu = containerMenu;
        if (id.isPresent() && menu != null) {
            MenuScreens.open(minecraft, menu, getInventory(), provider.getDisplayName());
        }
        return id;
    }

    /** Closing the menu also closes its screen. */
    @Override
    public void closeContainer() {
        super.closeContainer();
        if (minecraft.gui.screen() instanceof AbstractContainerScreen<?>) {
            minecraft.gui.setScreen(null);
        }
    }
}
