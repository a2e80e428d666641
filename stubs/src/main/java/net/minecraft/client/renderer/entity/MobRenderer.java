// Stand-in for the host (Minecraft): net.minecraft.client.renderer.entity.MobRenderer, the living-entity renderer for mobs.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.Mob;

/**
 * Adds no behaviour of its own; its constructor only passes its arguments up.
 */
public abstract class MobRenderer<T extends Mob, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends LivingEntityRenderer<T, S, M> {
    public MobRenderer(final EntityRendererProvider.Context context, final M model, final float shadowRadius) {
        super(context, model, shadowRadius);
    }
}
