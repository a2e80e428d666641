package com.calrerel.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.calrerel.block.entity.CableBlockEntity;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Draws a camouflaged cable as the block it's disguised as. Nothing is drawn for a plain cable. */
public class CableCamoRenderer implements BlockEntityRenderer<CableBlockEntity, CableCamoRenderer.State> {

    /** Render state: null when there's no camo (the common case). */
    public static class State extends BlockEntityRenderState {
        public @Nullable MovingBlockRenderState camo;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(CableBlockEntity cable, State state, float partialTicks, Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(cable, state, partialTicks, cameraPosition, breakProgress);
        // Cleared first, so a cable whose camo was removed stops drawing the old block.
        state.camo = null;
        BlockState camo = cable.getCamouflage();
        // No camo is drawn outside a client level, because biome and lighting come from it.
        if (camo == null || !(cable.getLevel() instanceof ClientLevel level)) {
            return;
        }
        // the camo block sits at the cable's own position and uses it as its random seed
        BlockPos pos = cable.getBlockPos();
        MovingBlockRenderState mover = new MovingBlockRenderState();
        // The cable's own position is used as the seed, so a block with random models keeps the
        // same look between frames.
        mover.randomSeedPos = pos;
        mover.blockPos = pos;
        mover.blockState = camo;
        // biome and lighting come from the client level
        mover.biome = level.getBiome(pos);
        mover.cardinalLighting = level.cardinalLighting();
        mover.lightEngine = level.getLightEngine();
        state.camo = mover;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        if (state.camo != null) {
            submitNodeCollector.submitMovingBlock(poseStack, state.camo, 0);
        }
    }
}
