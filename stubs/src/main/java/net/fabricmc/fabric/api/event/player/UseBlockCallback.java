// Stand-in for the host (Fabric API): net.fabricmc.fabric.api.event.player.UseBlockCallback, asked before a player's right-click on a block.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

@FunctionalInterface
public interface UseBlockCallback {
    /** The first listener that does not PASS decides; PASS lets the normal block/item use run. */
    Event<UseBlockCallback> EVENT = new Event<>(listeners -> (player, level, hand, hit) -> {
        for (UseBlockCallback listener : listeners) {
            InteractionResult result = listener.interact(player, level, hand, hit);
            if (result != InteractionResult.PASS) {
                return result;
            }
        }
        return InteractionResult.PASS;
    });

    InteractionResult interact(Player player, Level level, InteractionHand hand, BlockHitResult hitResult);
}
