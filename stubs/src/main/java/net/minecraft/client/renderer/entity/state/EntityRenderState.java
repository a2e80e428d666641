// Stand-in for the host (Minecraft): net.minecraft.client.renderer.entity.state.EntityRenderState, what an entity renderer extracts for one frame.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.EntityType;

import org.jspecify.annotations.Nullable;

public class EntityRenderState {
    public @Nullable EntityType<?> entityType;
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public boolean isInvisible;
    public int lightCoords;
    /** 0 draws no outline. */
    public int outlineColor;
}
