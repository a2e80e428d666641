// Stand-in for the host (Minecraft): net.minecraft.world.level.levelgen.blending.Blender; no old terrain is ever blended here.
package net.minecraft.world.level.levelgen.blending;

public class Blender {
    private static final Blender EMPTY = new Blender();

    private Blender() {}

    public static Blender empty() {
        return EMPTY;
    }
}
