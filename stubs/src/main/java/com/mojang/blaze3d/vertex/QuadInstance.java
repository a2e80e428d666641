// Stand-in for the host (Minecraft): com.mojang.blaze3d.vertex.QuadInstance, per-vertex colour and light of one quad to emit.
package com.mojang.blaze3d.vertex;

import java.util.Arrays;

public class QuadInstance {
    private final int[] colors = new int[4];
    private final int[] lightCoords = new int[4];
    private int overlayCoords;

    public QuadInstance() {
        Arrays.fill(colors, 0xFFFFFFFF);
    }

    public int getColor(final int vertex) {
        return colors[vertex];
    }

    public void setColor(final int vertex, final int argb) {
        colors[vertex] = argb;
    }

    public int getLightCoords(final int vertex) {
        return lightCoords[vertex];
    }

    public void setLightCoords(final int vertex, final int light) {
        lightCoords[vertex] = light;
    }

    /** The same light on all four vertices. */
    public void setLightCoords(final int light) {
        Arrays.fill(lightCoords, light);
    }

    public int overlayCoords() {
        return overlayCoords;
    }

    public void setOverlayCoords(final int overlay) {
        overlayCoords = overlay;
    }
}
