// Stand-in for the host (Minecraft): net.minecraft.client.renderer.rendertype.RenderTypes, the render types renderers ask for.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final RenderType SOLID_MOVING_BLOCK = new RenderType("solid_moving_block", null);
    private static final RenderType CUTOUT_MOVING_BLOCK = new RenderType("cutout_moving_block", null);
    private static final RenderType TRANSLUCENT_MOVING_BLOCK = new RenderType("translucent_moving_block", null);

    private RenderTypes() {
    }

    public static RenderType solidMovingBlock() {
        return SOLID_MOVING_BLOCK;
    }

    public static RenderType cutoutMovingBlock() {
        return CUTOUT_MOVING_BLOCK;
    }

    public static RenderType translucentMovingBlock() {
        return TRANSLUCENT_MOVING_BLOCK;
    }

    /**
     * This makes a new record on each call, where the host caches one per texture; records with
     * equal name and texture still compare equal.
     */
    public static RenderType entityCutout(final Identifier texture) {
        return new RenderType("entity_cutout", texture);
    }

    public static RenderType entityTranslucentEmissive(final Identifier texture) {
        return new RenderType("entity_translucent_emissive", texture);
    }
}
