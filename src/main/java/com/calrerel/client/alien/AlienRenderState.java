package com.calrerel.client.alien;

import com.calrerel.alien.AlienGenome;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.jspecify.annotations.Nullable;

/** Per-render-frame data carrying one alien's genome to the model. */
public class AlienRenderState extends LivingEntityRenderState {

    /**
     * When this is null, the model hides every part for the frame.
     */
    public @Nullable AlienGenome genome;
}
