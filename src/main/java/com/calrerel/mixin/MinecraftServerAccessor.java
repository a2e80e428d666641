/*
 * Mixin-generated getters for three fields of MinecraftServer: the map of loaded levels keyed by
 * dimension, the server's executor and its level storage access. Code reaches them by casting a
 * server to this interface.
 */
package com.calrerel.mixin;

import java.util.Map;
import java.util.concurrent.Executor;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelStorageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MinecraftServer.class)
public interface MinecraftServerAccessor {
    @Accessor("levels")
    Map<ResourceKey<Level>, ServerLevel> starships$levels();

    @Accessor("executor")
    Executor starships$executor();

    @Accessor("storageSource")
    LevelStorageSource.LevelStorageAccess starships$storageSource();
}
