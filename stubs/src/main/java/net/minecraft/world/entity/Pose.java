// Stand-in for the host (Minecraft): net.minecraft.world.entity.Pose, an entity's body pose.
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    DYING
}
