// Stand-in for the host (Minecraft): net.minecraft.world.level.material.PushReaction, how pistons treat a block or entity.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL,
    IGNORE
}
