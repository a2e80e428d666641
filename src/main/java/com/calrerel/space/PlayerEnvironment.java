package com.calrerel.space;

import com.calrerel.Starships;
import com.calrerel.item.SuitItem;
import com.calrerel.ship.Habitat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Applies each dimension's gravity and air to players and other living entities on the server:
 * gravity through attribute modifiers, air through the player's air supply, a suit's oxygen
 * and vacuum or suffocation damage. Players inside a {@link Habitat} get its conditions instead.
 */
public final class PlayerEnvironment {

    /** Damage from breathing vacuum without oxygen. */
    public static final ResourceKey<DamageType> VACUUM = ResourceKey.create(Registries.DAMAGE_TYPE,
            Starships.id("vacuum"));

    /** Id of the transient modifiers on the gravity and fall damage attributes. */
    private static final Identifier GRAVITY_MODIFIER = Starships.id("world_gravity");

    /** Ticks after which a player's habitat conditions are rechecked even if they stayed put. */
    private static final int RECHECK = 10;

    /** Vacuum damage per hit, and ticks between hits. */
    private static final float VACUUM_DAMAGE = 4;
    /**
     * At these values vacuum deals 4 damage every 10 ticks.
     */
    private static final int VACUUM_INTERVAL = 10;

    /**
     * A cache per player, so the habitat lookup need not run every tick.
     */
    private static final class State {
        BlockPos head = BlockPos.ZERO;
        /**
         * This starts as null, so a player's first tick in a hazardous dimension always runs the
         * habitat check.
         */
        ResourceKey<Level> dimension;
        long checkedAt = Long.MIN_VALUE;
        Habitat.Conditions conditions = Habitat.Conditions.NONE;
        /** Whether the player's air supply was set here during the last tick. */
        boolean controllingAir;
        /** The suffocation clock, as in vanilla: starts at the player's air supply when it began. */
        int air;
        boolean suffocating;
    }

    /**
     * Keyed by player UUID. Entries for players no longer online are dropped at the end of every
     * server tick.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    private PlayerEnvironment() {
    }

    /** Once per server tick. */
    public static void tick(MinecraftServer server) {
        // Players are handled every tick; other living entities only every 40 ticks, at their
        // level's plain gravity, with no habitat check.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) tick(player);
        // Non-player living entities get their level's gravity every 40 ticks.
        if (server.getTickCount() % 40 == 0)
            for (ServerLevel level : server.getAllLevels()) {
                double gravity = Environment.gravity(level.dimension());
                for (Entity entity : level.getAllEntities())
                    if (entity instanceof LivingEntity living && !(entity instanceof Player))
                        setGravity(living, gravity);
            }
        STATES.keySet().removeIf(id -> server.getPlayerList().getPlayer(id) == null);
    }

    /** Whether {@code entity} is a player whose air supply was set here during the last tick. */
    public static boolean controlsAir(LivingEntity entity) {
        State state = entity instanceof ServerPlayer ? STATES.get(entity.getUUID()) : null;
        return state != null && state.controllingAir;
    }

    /** The habitat conditions {@code player} was in as of the last check. */
    public static Habitat.Conditions conditions(ServerPlayer player) {
        return state(player).conditions;
    }

    private static State state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.getUUID(), id -> new State());
    }

    private static void tick(ServerPlayer player) {
        State state = state(player);
        ServerLevel level = player.level();
        ResourceKey<Level> dimension = level.dimension();
        Environment.Air air = Environment.air(dimension);
        double worldGravity = Environment.gravity(dimension);

        // Only dimensions without breathable air or with unusual gravity need the habitat check.
        if (air != Environment.Air.BREATHABLE || worldGravity != 1.0) {
            BlockPos head = BlockPos.containing(player.getEyePosition());
            long now = level.getGameTime();
            // The check runs again when the head moves to another block, when the dimension
            // changes, or once 10 ticks have passed.
            if (!head.equals(state.head) || dimension != state.dimension || now - state.checkedAt >= RECHECK) {
                state.head = head;
                state.dimension = dimension;
                state.checkedAt = now;
                state.conditions = Habitat.at(player);
            }
        } else {
            state.conditions = Habitat.Conditions.NONE;
        }

        // A habitat that provides gravity means normal gravity, whatever the world's value.
        double gravity = state.conditions.gravity() ? 1.0 : worldGravity;
        setGravity(player, gravity);
        // In zero gravity no fall distance builds up, so drifting and then landing does no harm.
        if (gravity == 0.0) player.resetFallDistance();

        breathe(player, state, air);
    }

    /**
     * Without breathable air, a sealed suit's oxygen is used up (faster while a full space suit
     * thrusts) and shown as the air supply; without oxygen, vacuum hurts the player and thin air
     * suffocates them like drowning. Creative, spectating and dead players are left alone. In
     * breathable air a tank in the chest slot is refilled.
     */
    private static void breathe(ServerPlayer player, State state, Environment.Air air) {
        // This is cleared every tick and set again only on the paths that write the air supply.
        // Creative, spectating and dead players therefore never count as controlled.
        state.controllingAir = false;
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        boolean sealed = SuitItem.sealed(player);
        if (air != Environment.Air.BREATHABLE && !state.conditions.air()) {
            if (player.isCreative() || player.isSpectator() || !player.isAlive()) {
                state.suffocating = false;
                return;
            }
            // A sealed suit with oxygen left: use it up and show what remains as the air supply.
            int oxygen = sealed ? SuitItem.oxygen(chest) : 0;
            if (oxygen > 0) {
                boolean thrusting = SuitItem.fullSpaceSuit(player) && player.getLastClientInput().jump()
                        && !player.onGround();
                // Oxygen drops by 1 per tick, or by 3 while a full space suit thrusts in the air.
                SuitItem.setOxygen(chest, oxygen - 1 - (thrusting ? SuitItem.THRUSTER_USE : 0));
                // The remaining oxygen is scaled to the air bar with 12000 as full. With a maximum
                // of 300, 6000 oxygen shows 150, and 30 oxygen shows 0, raised to 1.
                player.setAirSupply(Math.max(1, player.getMaxAirSupply() * SuitItem.oxygen(chest)
                        / SuitItem.CAPACITY));
                state.suffocating = false;
                state.controllingAir = true;
                return;
            }
            state.controllingAir = true;
            ServerLevel level = player.level();
            if (air == Environment.Air.VACUUM) {
                player.setAirSupply(0);
                state.suffocating = false;
                if (level.getGameTime() % VACUUM_INTERVAL == 0)
                    player.hurtServer(level, level.damageSources().source(VACUUM), VACUUM_DAMAGE);
                return;
            }
            // Suffocation like drowning: the air runs down, then damage every 20 ticks.
            if (!state.suffocating) {
                state.suffocating = true;
                // The clock starts from the current air supply, capped at the maximum.
                state.air = Math.min(player.getAirSupply(), player.getMaxAirSupply());
            }
            state.air--;
            // Damage comes once the clock reaches -20, and it restarts at 0 afterwards. With 300
            // air the first hit comes after 320 ticks, then one every 20 ticks.
            if (state.air <= -20) {
                state.air = 0;
                level.broadcastEntityEvent(player, (byte) 67); // the event vanilla sends when drowning
                player.hurtServer(level, level.damageSources().drown(), 2);
            }
            // The internal clock goes negative, but the air supply shown never goes below 0.
            player.setAirSupply(Math.max(0, state.air));
            return;
        }
        state.suffocating = false;
        // This is reached in breathable air or in a habitat with air, and adds 40 oxygen per tick
        // to a tank.
        if (SuitItem.isTank(chest)) SuitItem.setOxygen(chest, SuitItem.oxygen(chest) + SuitItem.REFILL);
    }

    /** Sets {@code entity}'s gravity (and the fall damage that goes with it) to {@code factor} times normal. */
    public static void setGravity(LivingEntity entity, double factor) {
        // Fall damage scales by the same factor as gravity, so 0.5 gravity also halves fall
        // damage.
        apply(entity.getAttribute(Attributes.GRAVITY), factor);
        apply(entity.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER), factor);
    }

    private static void apply(AttributeInstance attribute, double factor) {
        if (attribute == null) return;
        AttributeModifier current = attribute.getModifier(GRAVITY_MODIFIER);
        // With ADD_MULTIPLIED_TOTAL, an amount of factor − 1 multiplies the total by factor. For
        // example, factor 0.4 gives -0.6. A factor of 1 leaves no modifier at all.
        double amount = factor - 1;
        // If the amount is unchanged, nothing is replaced, so calling this every tick does not
        // churn the modifier.
        if (current != null && current.amount() == amount) return;
        attribute.removeModifier(GRAVITY_MODIFIER);
        if (amount != 0)
            attribute.addTransientModifier(new AttributeModifier(GRAVITY_MODIFIER, amount,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }
}
