// Stand-in for the host (Minecraft): net.minecraft.server.level.ServerPlayer, a player on the server: moved by its client when one plays it, by itself when a test made it alone.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    /** The server's side of the player's right-clicks. */
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    /** The player's connection; a client joins through it (see its connect). */
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private GameType gameType = GameType.SURVIVAL;
    private Input lastClientInput = Input.EMPTY;
    private int containerCounter;

    /**
     * A player called {@code name} in {@code level}, with the offline-mode UUID of that name. It is
     * not in the level yet: add it with {@code level.addNewPlayer(player)}.
     */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** A player a client plays is moved by that client; one without a client moves by itself. */
    @Override
    public boolean isControlledByLocalInstance() {
        return connection.client() == null;
    }

    /** Plumbing: a move reported by the client lands (on the ground or not) after {@code dy} up or down. */
    public void doCheckFallDamage(double dy, boolean onGround) {
        this.onGround = onGround;
        if (onGround) {
            checkFallDamage(fallDistance);
            fallDistance = 0.0;
        } else if (dy < 0.0) {
            fallDistance -= dy;
        }
    }

    // -- Messages go to the client too ----------------------------------------------------------

    @Override
    public void sendSystemMessage(Component message) {
        super.sendSystemMessage(message);
        if (connection.client() != null) {
            connection.client().handleSystemChat(message, false);
        }
    }

    @Override
    public void sendOverlayMessage(Component message) {
        super.sendOverlayMessage(message);
        if (connection.client() != null) {
            connection.client().handleSystemChat(message, true);
        }
    }

    /** Everyone is told how the player died. */
    @Override
    public void die(DamageSource source) {
        super.die(source);
        server.getPlayerList().broadcastSystemMessage(source.getLocalizedDeathMessage(this), false);
    }

    // -- Game mode ------------------------------------------------------------------------------

    public GameType gameMode() {
        return gameType;
    }

    /** Switches the game mode and the abilities that go with it; false if it was already that mode. */
    public boolean setGameMode(GameType mode) {
        if (mode == gameType) {
            return false;
        }
        gameType = mode;
        Abilities abilities = getAbilities();
        abilities.instabuild = mode == GameType.CREATIVE;
        abilities.invulnerable = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        abilities.mayfly = abilities.invulnerable;
        abilities.flying = mode == GameType.SPECTATOR || mode == GameType.CREATIVE && abilities.flying;
        abilities.mayBuild = mode != GameType.ADVENTURE && mode != GameType.SPECTATOR;
        return true;
    }

    @Override
    public boolean isCreative() {
        return gameType == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameType == GameType.SPECTATOR;
    }

    // -- Client input (the client's keys, with its moves) ----------------------------------------

    public Input getLastClientInput() {
        return lastClientInput;
    }

    public void setLastClientInput(Input input) {
        this.lastClientInput = input;
        setShiftKeyDown(input.shift());
    }

    // -- Menus ----------------------------------------------------------------------------------

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != null) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        if (connection.client() != null) {
            connection.client().handleOpenScreen(menu, provider.getDisplayName());
        }
        return OptionalInt.of(containerCounter);
    }

    /** A written book is opened on the client. */
    @Override
    public void openItemGui(ItemStack stack, InteractionHand hand) {
        if (stack.is(Items.WRITTEN_BOOK) && connection.client() != null) {
            connection.client().handleOpenBook(hand);
        }
    }

    @Override
    public void closeContainer() {
        boolean open = containerMenu != null;
        super.closeContainer();
        if (open && connection.client() != null) {
            connection.client().handleContainerClose();
        }
    }

    /** Also closes an open menu that is no longer valid for this player. */
    @Override
    public void tick() {
        super.tick();
        if (containerMenu != null && !containerMenu.stillValid(this)) {
            closeContainer();
        }
    }

    // -- Saving ---------------------------------------------------------------------------------

    /** Also the level the player is in (read back by the player list on joining) and the game mode. */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putString("Dimension", level().dimension().identifier().toString());
        output.putString("playerGameType", gameType.name());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        setGameMode(GameType.valueOf(input.getStringOr("playerGameType", GameType.SURVIVAL.name())));
    }

    /** Puts a joining player in {@code level} before it is added there. */
    public void setServerLevel(ServerLevel level) {
        setLevel(level);
    }

    // -- Moving between levels ------------------------------------------------------------------

    /** A teleport is sent to the client at once. */
    @Override
    public void teleportTo(double x, double y, double z) {
        super.teleportTo(x, y, z);
        connection.teleported();
    }

    /** The player itself goes to the other level (it is never copied); its client follows. */
    @Override
    public @Nullable Entity teleport(TeleportTransition transition) {
        if (isRemoved()) {
            return null;
        }
        ServerLevel from = level();
        ServerLevel to = transition.newLevel();
        if (to == from) {
            Entity moved = super.teleport(transition);
            connection.teleported();
            return moved;
        }
        ejectPassengers();
        stopRiding();
        from.removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
        unsetRemoved();
        setLevel(to);
        Vec3 pos = transition.position();
        snapTo(pos.x, pos.y, pos.z, transition.yRot(), transition.xRot());
        setDeltaMovement(transition.deltaMovement());
        resetFallDistance();
        to.addDuringTeleport(this);
        transition.postTeleportTransition().onTransition(this);
        return this;
    }
}
