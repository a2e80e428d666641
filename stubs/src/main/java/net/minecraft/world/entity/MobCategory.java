// Stand-in for the host (Minecraft): net.minecraft.world.entity.MobCategory, the spawn group of an entity type.
package net.minecraft.world.entity;

public enum MobCategory {
    CREATURE,
    MISC
}
