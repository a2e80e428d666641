// Stand-in for the host (Minecraft): net.minecraft.client.renderer.entity.EntityRendererProvider, makes an entity type's renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /** What renderers are built with. */
    class Context {
        /**
         * Only the dispatcher and model set are held here; Minecraft's context also supplies a
         * font and more.
         */
        private final EntityRenderDispatcher entityRenderDispatcher;
        private final EntityModelSet modelSet;

        public Context(final EntityRenderDispatcher entityRenderDispatcher, final EntityModelSet modelSet) {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.modelSet = modelSet;
        }

        public EntityRenderDispatcher getEntityRenderDispatcher() {
            return entityRenderDispatcher;
        }

        public ModelPart bakeLayer(final ModelLayerLocation layer) {
            return modelSet.bakeLayer(layer);
        }
    }
}
