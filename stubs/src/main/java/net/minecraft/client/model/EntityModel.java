// Stand-in for the host (Minecraft): net.minecraft.client.model.EntityModel, the model of an entity, posed from its render state.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public abstract class EntityModel<T extends EntityRenderState> extends Model<T> {
    protected EntityModel(final ModelPart root) {
        super(root);
    }
}
