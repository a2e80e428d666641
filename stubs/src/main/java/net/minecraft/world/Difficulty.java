// Stand-in for the host (Minecraft): net.minecraft.world.Difficulty, the game's difficulty setting.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD
}
