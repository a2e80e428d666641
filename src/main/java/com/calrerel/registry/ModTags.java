package com.calrerel.registry;

import com.calrerel.Starships;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** The mod's block tags. */
public final class ModTags {
    /** Hull blocks. */
    public static final TagKey<Block> HULL = TagKey.create(
            Registries.BLOCK, Starships.id("hull"));

    /** Blocks that cables may connect to. */
    public static final TagKey<Block> CABLE_CONNECTABLE = TagKey.create(
            Registries.BLOCK, Starships.id("cable_connectable"));

    /** Blocks that seal a hull. */
    public static final TagKey<Block> HULL_SEAL = TagKey.create(
            Registries.BLOCK, Starships.id("hull_seal"));

    /** Blocks that are never part of a ship. */
    public static final TagKey<Block> NOT_SHIP = TagKey.create(
            Registries.BLOCK, Starships.id("not_ship"));

    /**
     * Only tag keys live here. Creating a key registers nothing; the tag contents come from data
     * files.
     */
    private ModTags() {
    }
}
