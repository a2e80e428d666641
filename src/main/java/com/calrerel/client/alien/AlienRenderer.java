/*
 * Draws the alien mob as a skin-textured model tinted by its genome, then adds two overlays on the
 * same model: a pattern texture tinted with the accent colour and an emissive eye texture tinted
 * with the eye colour. extractRenderState copies the entity's genome into the render state each
 * frame, and the tint and both layers read it from there. When the entity has no genome, the skin
 * stays untinted white and both overlays are skipped.
 */
package com.calrerel.client.alien;

import com.mojang.blaze3d.vertex.PoseStack;
import com.calrerel.Starships;
import com.calrerel.alien.AlienEntity;
import com.calrerel.alien.AlienGenome;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

public class AlienRenderer extends MobRenderer<AlienEntity, AlienRenderState, AlienModel> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(Starships.id("alien"), "main");

    private static final Identifier SKIN = Starships.id("textures/entity/alien/skin.png");
    private static final Identifier EYES = Starships.id("textures/entity/alien/eyes.png");
    /**
     * Indexed by the genome pattern's ordinal, so the order here must follow that enum's
     * declaration order, with one texture per constant.
     */
    private static final Identifier[] PATTERNS = {
            Starships.id("textures/entity/alien/pattern_plain.png"),
            Starships.id("textures/entity/alien/pattern_stripes.png"),
            Starships.id("textures/entity/alien/pattern_spots.png")
    };

    public AlienRenderer(EntityRendererProvider.Context context) {
        // The model is baked from LAYER, and 0.5F is the shadow radius.
        super(context, new AlienModel(context.bakeLayer(LAYER)), 0.5F);
        addLayer(new RenderLayer<>(this) {
            @Override
            public void submit(PoseStack pose, SubmitNodeCollector nodeCollector, int light,
                               AlienRenderState state, float yRot, float xRot) {
                AlienGenome genome = state.genome;
                if (genome == null) {
                    return;
                }
                // The pattern is drawn as a copy of the body model. OR-ing in 0xFF000000 forces
                // full alpha, so accent 0x3366CC becomes tint 0xFF3366CC.
                coloredCutoutModelCopyLayerRender(getParentModel(), PATTERNS[genome.pattern().ordinal()], pose,
                        nodeCollector, light, state, 0xFF000000 | genome.accent(), 1);
            }
        });
        addLayer(new RenderLayer<>(this) {
            @Override
            public void submit(PoseStack pose, SubmitNodeCollector nodeCollector, int light,
                               AlienRenderState state, float yRot, float xRot) {
                AlienGenome genome = state.genome;
                // Glowing eyes are skipped for invisible aliens as well as for aliens without a
                // genome.
                if (genome == null || state.isInvisible) {
                    return;
                }
                // Submitted with a translucent emissive render type, no hurt overlay and the
                // state's outline colour, tinted by the eye colour at full alpha.
                nodeCollector.order(2).submitModel(getParentModel(), state, pose,
                        RenderTypes.entityTranslucentEmissive(EYES), light, OverlayTexture.NO_OVERLAY,
                        0xFF000000 | genome.eyes(), null, state.outlineColor, null);
            }
        });
    }

    @Override
    public Identifier getTextureLocation(AlienRenderState state) {
        return SKIN;
    }

    @Override
    protected int getModelTint(AlienRenderState state) {
        // White leaves the skin texture as drawn. Otherwise the skin colour is used at full alpha.
        return state.genome == null ? 0xFFFFFFFF : 0xFF000000 | state.genome.skin();
    }

    @Override
    public AlienRenderState createRenderState() {
        return new AlienRenderState();
    }

    @Override
    public void extractRenderState(AlienEntity entity, AlienRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Entities without a genome store null, which the tint and both layers treat as no
        // colouring.
        state.genome = entity.hasGenome() ? entity.genome() : null;
    }
}
