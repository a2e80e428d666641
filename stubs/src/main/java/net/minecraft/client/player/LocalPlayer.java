// Stand-in for the host (Minecraft): net.minecraft.client.player.LocalPlayer, the client's own player, in the client's level; the server has its ServerPlayer.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * It moves by its own physics and the held keys, and tells the server where it is each tick. Its
 * inventory (with what it wears) is the server player's own object, shared; health, air, game mode,
 * abilities, effects and attributes are copies the server keeps up to date.
 */
public class LocalPlayer extends Player {
    /** How far away an entity can be targeted. */
    private static final double ENTITY_REACH = 3.0;

    private final Minecraft minecraft;
    private final ClientPacketListener connection;
    private final Inventory inventory;
    public ClientInput input = new ClientInput();
    private Input sentInput = Input.EMPTY;
    private GameType gameType = GameType.SURVIVAL;

    /** Plumbing: the client's player, made when it joins, with the server player's id and inventory. */
    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, String name, UUID uuid,
                       Inventory inventory) {
        super(level, name, uuid);
        this.minecraft = minecraft;
        this.connection = connection;
        this.inventory = inventory;
    }

    @Override
    public ClientLevel level() {
        return (ClientLevel) super.level();
    }

    /** Plumbing: the player goes into another client level (a respawn). */
    public void moveTo(ClientLevel level) {
        unsetRemoved();
        setLevel(level);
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

    /**
     * Plumbing: turns the player so its eyes look straight at {@code target}, from where the server
     * has it (a move of the server's own lands first), and the server hears of the turn at once.
     */
    public void lookAt(Vec3 target) {
        sendPosition();
        Vec3 d = target.subtract(getEyePosition());
        double horizontal = Math.sqrt(d.x * d.x + d.z * d.z);
        setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        setXRot((float) Math.toDegrees(Math.atan2(-d.y, horizontal)));
        setOldPosAndRot();
        sendPosition();
    }

    private static BlockHitResult miss(Vec3 end, Entity camera) {
        return BlockHitResult.miss(end, Direction.fromYRot(camera.getYRot()), BlockPos.containing(end));
    }

    @Override
    public boolean isControlledByLocalInstance() {
        return true;
    }

    /** Walks and jumps by the held keys. */
    @Override
    public void aiStep() {
        Input keys = input.keyPresses;
        xxa = keys.left() == keys.right() ? 0.0F : keys.left() ? 1.0F : -1.0F;
        zza = keys.forward() == keys.backward() ? 0.0F : keys.forward() ? 1.0F : -1.0F;
        setJumping(keys.jump());
        setShiftKeyDown(keys.shift());
        super.aiStep();
    }

    /** After its tick the player tells the server which keys it holds (when they changed) and where it is. */
    @Override
    public void tick() {
        super.tick();
        if (!input.keyPresses.equals(sentInput)) {
            sentInput = input.keyPresses;
            connection.server().handlePlayerInput(sentInput);
        }
        sendPosition();
    }

    /** Plumbing: the move packet: place, look and ground contact go to the server now. */
    public void sendPosition() {
        connection.server().handleMovePlayer(position(), getYRot(), getXRot(), onGround());
    }

    // -- What the server keeps -------------------------------------------------------------------

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return inventory.player.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        inventory.player.setItemSlot(slot, stack);
    }

    /** Plumbing: the game mode the server says the player is in. */
    public void setGameType(GameType gameType) {
        this.gameType = gameType;
    }

    /** Plumbing: the game mode the server last said the player is in. */
    public GameType gameType() {
        return gameType;
    }

    @Override
    public boolean isCreative() {
        return gameType == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameType == GameType.SPECTATOR;
    }

    /** The menu is the server's: closing it is asked of the server, which closes the screen too. */
    @Override
    public void closeContainer() {
        connection.server().handleContainerClose();
    }
}
