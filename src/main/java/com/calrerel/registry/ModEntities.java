/*
 * Registers five entity types in the built-in entity type registry, all as static field
 * initializers that run when the class first loads. Each type has a resource key under the mod's
 * namespace, created just before it. That key goes both to the registry and to the builder's build
 * call, so the two agree. init does nothing but trigger the class load, so calling it is what runs
 * the registrations.
 */
package com.calrerel.registry;

import com.calrerel.Starships;
import com.calrerel.alien.AlienEntity;
import com.calrerel.combat.AntimatterChargeEntity;
import com.calrerel.combat.PhotonTorpedoEntity;
import com.calrerel.entity.SeatEntity;
import com.calrerel.entity.StarshipEntity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/** The mod's entity types. */
public final class ModEntities {
    /**
     * Keys are static finals initialized in source order, so each must sit above the type that
     * reads it; moved below, it would still be null when the builder ran.
     */
    private static final ResourceKey<EntityType<?>> STARSHIP_KEY = ResourceKey.create(
            Registries.ENTITY_TYPE, Starships.id("starship"));

    /** The starship entity. */
    public static final EntityType<StarshipEntity> STARSHIP = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            STARSHIP_KEY,
            EntityType.Builder.of(StarshipEntity::new, MobCategory.MISC)
                    .sized(1f, 1f)
                    .noSummon()
                    .fireImmune()
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .build(STARSHIP_KEY));

    /**
     * The torpedo's hitbox is half a block on each side. Like the starship, it cannot be summoned
     * by command, ignores fire and sends position updates every tick, but clients track it only
     * within 10 chunks.
     */
    private static final ResourceKey<EntityType<?>> TORPEDO_KEY = ResourceKey.create(
            Registries.ENTITY_TYPE, Starships.id("photon_torpedo"));

    /** A fired photon torpedo. */
    public static final EntityType<PhotonTorpedoEntity> PHOTON_TORPEDO = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            TORPEDO_KEY,
            EntityType.Builder.of(PhotonTorpedoEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .noSummon()
                    .fireImmune()
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build(TORPEDO_KEY));

    /**
     * Unlike the torpedo, the charge omits noSummon and fireImmune, and its position is sent only
     * every 10 ticks to clients within 4 chunks.
     */
    private static final ResourceKey<EntityType<?>> CHARGE_KEY = ResourceKey.create(
            Registries.ENTITY_TYPE, Starships.id("antimatter_charge"));

    /** An antimatter charge entity. */
    public static final EntityType<AntimatterChargeEntity> ANTIMATTER_CHARGE = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            CHARGE_KEY,
            EntityType.Builder.of(AntimatterChargeEntity::new, MobCategory.MISC)
                    .sized(0.25f, 0.25f)
                    .clientTrackingRange(4)
                    .updateInterval(10)
                    .build(CHARGE_KEY));

    /**
     * The seat shares the torpedo's tracking range and per-tick updates, with a quarter-block
     * hitbox.
     */
    private static final ResourceKey<EntityType<?>> SEAT_KEY = ResourceKey.create(
            Registries.ENTITY_TYPE, Starships.id("seat"));

    /** The seat entity. */
    public static final EntityType<SeatEntity> SEAT = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            SEAT_KEY,
            EntityType.Builder.of(SeatEntity::new, MobCategory.MISC)
                    .sized(0.25f, 0.25f)
                    .noSummon()
                    .fireImmune()
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build(SEAT_KEY));

    /**
     * CREATURE puts the alien in the passive creature category for spawn limits; no update
     * interval is set, so the builder's default applies.
     */
    private static final ResourceKey<EntityType<?>> ALIEN_KEY = ResourceKey.create(
            Registries.ENTITY_TYPE, Starships.id("alien"));

    /** The alien creature. */
    public static final EntityType<AlienEntity> ALIEN = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            ALIEN_KEY,
            EntityType.Builder.of(AlienEntity::new, MobCategory.CREATURE)
                    .sized(0.9f, 1.2f)
                    .clientTrackingRange(10)
                    .build(ALIEN_KEY));

    private ModEntities() {
    }

    /** Force-loads this class so the registrations run. */
    public static void init() {
    }
}
