// Stand-in for the host (Fabric API): net.fabricmc.fabric.api.networking.v1.PlayerLookup, the players who see an entity.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PlayerLookup {
    private PlayerLookup() {
    }

    /** The players whose clients track the entity (have a copy of it). */
    public static Collection<ServerPlayer> tracking(Entity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            throw new IllegalArgumentException("Only supported on server levels");
        }
        return level.getChunkSource().chunkMap.seenBy(entity);
    }
}
