// Stand-in for the host (Minecraft): net.minecraft.world.InteractionHand, the hand a player uses.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
