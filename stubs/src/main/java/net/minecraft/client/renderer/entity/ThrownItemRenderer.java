// Stand-in for the host (Minecraft): net.minecraft.client.renderer.entity.ThrownItemRenderer, shows a thrown projectile as its item.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ItemSupplier;

/** There are no item models here, so the item is not even looked at and submitting draws nothing. */
public class ThrownItemRenderer<T extends Entity & ItemSupplier> extends EntityRenderer<T, EntityRenderState> {
    public ThrownItemRenderer(final EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public EntityRenderState createRenderState() {
        return new EntityRenderState();
    }
}
