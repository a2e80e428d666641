// Stand-in for the host (Minecraft): net.minecraft.client.renderer.entity.ThrownItemRenderer, shows a thrown projectile as its item.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;

public class ThrownItemRenderer<T extends Entity & ItemSupplier> extends EntityRenderer<T, ThrownItemRenderer.State> {
    public ThrownItemRenderer(final EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(final T entity, final State state, final float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.item = entity.getItem().copy();
    }

    /** The item to show; there are no item models here, so submitting draws nothing. */
    public static class State extends EntityRenderState {
        public ItemStack item = ItemStack.EMPTY;
    }
}
