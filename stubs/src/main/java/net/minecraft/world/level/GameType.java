// Stand-in for the host (Minecraft): net.minecraft.world.level.GameType, a player's game mode.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public boolean isCreative() {
        return this == CREATIVE;
    }
}
