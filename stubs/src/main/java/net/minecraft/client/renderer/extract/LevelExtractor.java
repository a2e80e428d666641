// Stand-in for the host (Minecraft): net.minecraft.client.renderer.extract.LevelExtractor, picks what the camera sees each frame and has it submitted.
package net.minecraft.client.renderer.extract;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeRecorder;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * One frame: the camera's frustum (70 degree field of view, 16:9, 8 chunks deep), the entities in
 * it with renderers, and the block entities of loaded chunks within that distance, each extracted
 * and submitted into a fresh {@link SubmitNodeRecorder}.
 */
public class LevelExtractor {
    private static final int CHUNK_RADIUS = 8;
    private static final float VIEW_DISTANCE = CHUNK_RADIUS * 16f;

    private final Minecraft minecraft;
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();

    public LevelExtractor(final Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Extracts and submits one frame from the client's camera; empty without a level or camera entity. */
    public SubmitNodeRecorder extractFrame(final float partialTick) {
        final SubmitNodeRecorder collector = new SubmitNodeRecorder();
        final ClientLevel level = minecraft.level;
        final Camera camera = minecraft.getCamera();
        if (level == null || camera.entity() == null) {
            return collector;
        }
        final Vec3 eye = camera.position();
        final CameraRenderState cameraState = new CameraRenderState();
        cameraState.pos = eye;
        final Frustum frustum = frustum(camera.forwardVector());
        frustum.prepare(eye.x, eye.y, eye.z);
        final PoseStack poseStack = new PoseStack();

        final EntityRenderDispatcher entities = minecraft.getEntityRenderDispatcher();
        for (final Entity entity : new ArrayList<>(level.getEntities(null, new AABB(eye, eye).inflate(VIEW_DISTANCE),
                e -> true))) {
            // In first person (the stand-in's only view) the viewer does not see itself.
            if (entity == camera.entity()) {
                continue;
            }
            if (isEntityVisible(entity, frustum, eye.x, eye.y, eye.z)) {
                entities.submit(entities.extractEntity(entity, partialTick), cameraState, poseStack, collector);
            }
        }

        final int cameraChunkX = SectionPos.blockToSectionCoord((int) Math.floor(eye.x));
        final int cameraChunkZ = SectionPos.blockToSectionCoord((int) Math.floor(eye.z));
        for (int cx = cameraChunkX - CHUNK_RADIUS; cx <= cameraChunkX + CHUNK_RADIUS; cx++) {
            for (int cz = cameraChunkZ - CHUNK_RADIUS; cz <= cameraChunkZ + CHUNK_RADIUS; cz++) {
                // Only chunks already there: drawing never generates terrain.
                final ChunkAccess chunk = level.getChunk(cx, cz, ChunkStatus.FULL, false);
                if (!(chunk instanceof LevelChunk loaded)) {
                    continue;
                }
                // The client's own block entities at the places the chunk has them.
                for (final BlockPos pos : new ArrayList<>(loaded.getBlockEntities().keySet())) {
                    final BlockEntity blockEntity = level.getBlockEntity(pos);
                    if (blockEntity != null && frustum.isVisible(new AABB(pos))) {
                        blockEntityRenderDispatcher.extractAndSubmit(blockEntity, partialTick, cameraState, poseStack,
                                collector);
                    }
                }
            }
        }
        return collector;
    }

    /**
     * The renderer's own test (distance, box in view), and the entity's 16-block section must be
     * in view as well: the host skips entities in sections it doesn't draw.
     */
    private boolean isEntityVisible(final Entity entity, final Frustum frustum, final double camX, final double camY,
            final double camZ) {
        if (!minecraft.getEntityRenderDispatcher().shouldRender(entity, frustum, camX, camY, camZ)) {
            return false;
        }
        final BlockPos pos = entity.blockPosition();
        final int x = SectionPos.blockToSectionCoord(pos.getX()) << 4;
        final int y = SectionPos.blockToSectionCoord(pos.getY()) << 4;
        final int z = SectionPos.blockToSectionCoord(pos.getZ()) << 4;
        return frustum.isVisible(new AABB(x, y, z, x + 16, y + 16, z + 16));
    }

    private static Frustum frustum(final Vector3fc forward) {
        // Looking (nearly) straight up or down, "up" on screen is the horizontal way the camera faces.
        final Vector3f up = Math.abs(forward.y()) > 0.999f ? new Vector3f(0f, 0f, -Math.signum(forward.y())) : new Vector3f(0f, 1f, 0f);
        final Matrix4f view = new Matrix4f().setLookAlong(forward, up);
        final Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(70), 16f / 9f, 0.05f,
                VIEW_DISTANCE * 2f);
        return new Frustum(projection.mul(view));
    }
}
