// Stand-in for the host (Minecraft): net.minecraft.world.entity.EntitySpawnReason, why an entity was created.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    NATURAL,
    COMMAND,
    DIMENSION_TRAVEL,
    LOAD
}
