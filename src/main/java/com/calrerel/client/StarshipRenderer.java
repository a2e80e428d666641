package com.calrerel.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;
import com.mojang.math.Axis;
import com.calrerel.entity.Cloak;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.ship.ShipStructure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

import org.joml.Quaternionf;
import org.jspecify.annotations.Nullable;

/**
 * Draws a ship in its local frame: the structure's blocks tessellate once into
 * layered quads, then every frame submits those quads turned to the ship's
 * current orientation — the whole structure moves as one rigid body without
 * any rebuild.
 */
public class StarshipRenderer extends EntityRenderer<StarshipEntity, StarshipRenderer.State> {

    /** Alpha for a cloaked ship's crew. */
    private static final float CREW_CLOAKED_ALPHA = 0.35f;

    public StarshipRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0f; // ships cast no shadow
    }

    /** The state-extraction contract: only these plain fields reach the submit phase. */
    public static class State extends EntityRenderState {
        @Nullable
        ShipMesh mesh;
        float yaw;

        /** Full orientation when a shuttle tumbles in flight; null falls back to {@link #yaw}. */
        @Nullable
        Quaternionf rotation;

        double centerY;
        double centerX;
        double centerZ;
        int light;
        /** Cloak fade, 1 = fully visible. */
        float alpha = 1f;
    }

    /** A baked quad with its block position in ship space. */
    record Quad(float x, float y, float z, BakedQuad quad, QuadInstance instance, int emission) {
    }

    /** Per-ship bake cache entry ({@code StarshipEntity.renderCache}): quads grouped by layer. */
    static final class ShipMesh {
        /**
         * Indexed by ChunkSectionLayer ordinal; renderType's exhaustive switch shows there are
         * exactly these three layers.
         */
        final List<List<Quad>> layers = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());

        int quadCount() {
            return layers.stream().mapToInt(List::size).sum();
        }
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(StarshipEntity ship, State state, float partialTicks) {
        super.extractRenderState(ship, state, partialTicks);
        // A ship whose blocks have not arrived yet draws nothing.
        if (ship.structure() == null || !(ship.level() instanceof ClientLevel level)) {
            state.mesh = null;
            return;
        }
        state.alpha = cloakAlpha(ship, partialTicks);
        if (state.alpha <= 0f) {
            state.mesh = null; // fully cloaked from here: bake nothing, draw nothing
            return;
        }
        // Baked only when no ShipMesh is cached. The biome is sampled at this moment, so tints
        // keep it as the ship moves.
        if (!(ship.renderCache instanceof ShipMesh)) {
            ship.renderCache = bake(ship.structure(), level, level.getBiome(ship.blockPosition()));
        }
        state.mesh = (ShipMesh) ship.renderCache;
        state.yaw = ship.yaw();
        // A tumbling shuttle turns in full 3D; ground ships keep the cheap yaw path,
        // and the very first frame has no previous synced orientation to blend from.
        state.rotation = !ship.isShuttle() ? null
                : ship.tickCount > 1
                ? new Quaternionf(ship.previousOrientation).slerp(ship.orientation(), partialTicks)
                : ship.orientation();
        state.centerY = ship.localCenter().y;
        state.centerX = ship.localCenter().x;
        state.centerZ = ship.localCenter().z;
        AABB box = ship.getBoundingBox();
        // One light value for the whole ship, taken half a block above the centre of its box top.
        state.light = LightCoordsUtil.getLightCoords(level,
                BlockPos.containing(box.getCenter().x, box.maxY + 0.5, box.getCenter().z));
    }

    /**
     * Ghost factor for a cloaked ship: fade out as the cloak charges, flicker,
     * and vanish once fully cloaked — except for viewers who see through the
     * cloak, who get a faint but never vanishing ship.
     */
    public static float cloakAlpha(StarshipEntity ship, float partialTicks) {
        int cloak = ship.cloakLevel();
        if (cloak <= 0) {
            return 1f;
        }
        // A cloak level of 60 means fully hidden; 30 gives 0.5.
        float hidden = cloak / (float) Cloak.TRANSITION_TICKS;
        Player viewer = Minecraft.getInstance().player;
        if (viewer != null && Cloak.seesThrough(ship, viewer)) {
            // Mostly cloaked, never gone.
            return 1f - 0.65f * hidden;
        }
        if (hidden >= 1f) {
            return 0f;
        }
        // The instability flicker: the stable factor wobbling 50–100%.
        float flicker = 0.75f + 0.25f * Mth.sin((ship.tickCount + partialTicks) * 1.7f);
        // At cloak 30 with the flicker at its peak, the result is 0.5.
        return (1f - hidden) * flicker;
    }

    /** Total baked quads across all of a ship's layers, for debug overlays (0 until baked). */
    public static int bakedQuads(StarshipEntity ship) {
        return ship.renderCache instanceof ShipMesh mesh ? mesh.quadCount() : 0;
    }

    static ShipMesh bake(ShipStructure structure, ClientLevel level, Holder<Biome> biome) {
        Minecraft minecraft = Minecraft.getInstance();
        ShipMesh mesh = new ShipMesh();
        ShipView view = new ShipView(structure, level.cardinalLighting(), biome);
        ModelBlockRenderer renderer = new ModelBlockRenderer(
                minecraft.options.ambientOcclusion().get(), true, minecraft.getBlockColors());
        boolean cutoutLeaves = minecraft.options.cutoutLeaves().get();
        for (ShipStructure.Entry entry : structure.entries()) {
            BlockState appearance = structure.appearance(entry);
            // Non-model shapes are skipped and buried blocks are culled before any quad is made.
            if (appearance.getRenderShape() != RenderShape.MODEL || isBuried(structure, entry.pos())) {
                continue;
            }
            BlockStateModel model = minecraft.getModelManager().getBlockStateModelSet().get(appearance);
            // Blocks forced opaque go to SOLID, whatever layer their material names.
            boolean opaque = ModelBlockRenderer.forceOpaque(cutoutLeaves, appearance);
            int emission = appearance.getLightEmission();
            BlockPos pos = entry.pos();
            renderer.tesselateBlock((x, y, z, quad, instance) -> {
                ChunkSectionLayer layer = opaque ? ChunkSectionLayer.SOLID : quad.materialInfo().layer();
                // Positions are ship-local block coordinates and are applied per quad at submit
                // time.
                mesh.layers.get(layer.ordinal()).add(new Quad(x, y, z, quad, copy(instance), emission));
            }, pos.getX(), pos.getY(), pos.getZ(), view, pos, appearance, model, appearance.getSeed(pos));
        }
        return mesh;
    }

    /** Detach the instance from the mutable baking pipeline so it can persist. */
    private static QuadInstance copy(QuadInstance from) {
        QuadInstance to = new QuadInstance();
        for (int vertex = 0; vertex < 4; vertex++) {
            to.setColor(vertex, from.getColor(vertex));
            to.setLightCoords(vertex, from.getLightCoords(vertex));
        }
        to.setOverlayCoords(from.overlayCoords());
        return to;
    }

    /** Culling: a block whose six neighbours are all solid renders no faces. */
    private static boolean isBuried(ShipStructure structure, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            ShipStructure.Entry neighbour = structure.get(pos.relative(direction));
            // A missing neighbour counts as open, so blocks on the hull surface always render.
            if (neighbour == null || !structure.appearance(neighbour).isSolidRender()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        ShipMesh mesh = state.mesh;
        if (mesh != null) {
            poseStack.pushPose();
            // Shuttles tumble in full 3D; ground ships keep the cheap yaw path.
            poseStack.mulPose(state.rotation != null ? state.rotation : Axis.YP.rotationDegrees(-state.yaw));
            // Translating after rotating makes the ship turn about its local centre rather than
            // its block origin.
            poseStack.translate(-state.centerX, -state.centerY, -state.centerZ);
            int light = state.light;
            // For example, an alpha of 0.5 becomes 128.
            int alpha = Math.round(Mth.clamp(state.alpha, 0f, 1f) * 255);
            // Any fade at all sends every layer through the translucent type.
            boolean faded = alpha < 255;
            for (ChunkSectionLayer layer : ChunkSectionLayer.values()) {
                List<Quad> quads = mesh.layers.get(layer.ordinal());
                if (quads.isEmpty()) {
                    continue;
                }
                // Faded ships use the translucent layer, whatever their materials prefer.
                submitNodeCollector.submitCustomGeometry(poseStack,
                        faded ? RenderTypes.translucentMovingBlock() : renderType(layer), (pose, buffer) -> {
                            PoseStack stack = new PoseStack();
                            stack.mulPose(pose.pose());
                            // Allocated once per layer callback, not per quad.
                            int[] colors = new int[4]; // scratch: bake colors restored per quad
                            for (Quad quad : quads) {
                                QuadInstance instance = quad.instance();
                                // Overwritten every frame on the shared instance, so unlike colors
                                // it needs no restore.
                                instance.setLightCoords(LightCoordsUtil.lightCoordsWithEmission(light, quad.emission()));
                                if (faded) {
                                    for (int vertex = 0; vertex < 4; vertex++) {
                                        colors[vertex] = instance.getColor(vertex);
                                        instance.setColor(vertex,
                                                ((colors[vertex] >>> 24) * alpha / 255) << 24 | (colors[vertex] & 0xFFFFFF));
                                    }
                                }
                                stack.pushPose();
                                stack.translate(quad.x(), quad.y(), quad.z()); // block position
                                buffer.putBakedQuad(stack.last(), quad.quad(), instance);
                                stack.popPose();
                                if (faded) {
                                    for (int vertex = 0; vertex < 4; vertex++) {
                                        instance.setColor(vertex, colors[vertex]); // bakes are reused
                                    }
                                }
                            }
                        });
            }
            poseStack.popPose();
        }
        super.submit(state, poseStack, submitNodeCollector, camera);
    }

    private static RenderType renderType(ChunkSectionLayer layer) {
        return switch (layer) {
            case SOLID -> RenderTypes.solidMovingBlock();
            case CUTOUT -> RenderTypes.cutoutMovingBlock();
            case TRANSLUCENT -> RenderTypes.translucentMovingBlock();
        };
    }

    /** Block access backed by the structure, for tessellation during a bake. */
    private record ShipView(ShipStructure structure, CardinalLighting lighting, Holder<Biome> biome)
            implements BlockAndTintGetter {
        @Override
        public CardinalLighting cardinalLighting() {
            return lighting;
        }

        @Override
        public LevelLightEngine getLightEngine() {
            // Baked light coords are replaced per frame in submit, so the view needs no light
            // data.
            return LevelLightEngine.EMPTY; // no light data of its own
        }

        @Override
        public int getBlockTint(BlockPos pos, ColorResolver color) {
            // Tinting by ship-local X/Z keeps colours fixed while the ship moves.
            return color.getColor(biome.value(), pos.getX(), pos.getZ()); // ship-local, but stable
        }

        @Override
        public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
            // Tessellation sees no block entities.
            return null;
        }

        @Override
        public BlockState getBlockState(BlockPos pos) {
            ShipStructure.Entry entry = structure.get(pos);
            return entry == null ? Blocks.AIR.defaultBlockState() : structure.appearance(entry);
        }

        @Override
        public FluidState getFluidState(BlockPos pos) {
            return getBlockState(pos).getFluidState();
        }

        @Override
        public int getHeight() {
            // Together with getMinY this admits ship-local Y from -2048 to 2047.
            return 4096;
        }

        @Override
        public int getMinY() {
            return -2048;
        }
    }
}
