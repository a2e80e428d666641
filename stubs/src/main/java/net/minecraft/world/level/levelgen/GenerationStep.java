// Stand-in for the host (Minecraft): net.minecraft.world.level.levelgen.GenerationStep, the stages features are placed in.
package net.minecraft.world.level.levelgen;

public class GenerationStep {
    public enum Decoration {
        UNDERGROUND_ORES
    }
}
