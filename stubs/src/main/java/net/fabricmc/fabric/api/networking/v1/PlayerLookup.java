// Stand-in for the host (Fabric API): net.fabricmc.fabric.api.networking.v1.PlayerLookup, the players who see an entity.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PlayerLookup {
    private PlayerLookup() {
    }

    /** Every player in the entity's level tracks it (the stand-in has no view distance), but not itself. */
    public static Collection<ServerPlayer> tracking(Entity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            throw new IllegalArgumentException("Only supported on server levels");
        }
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            if (player != entity) {
                players.add(player);
            }
        }
        return players;
    }
}
