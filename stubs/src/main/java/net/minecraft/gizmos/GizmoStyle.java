// Stand-in for the host (Minecraft): net.minecraft.gizmos.GizmoStyle, how a debug shape is drawn: outline colour and width, fill colour.
package net.minecraft.gizmos;

/** Drawing is a no-op here, so a style keeps nothing. */
public final class GizmoStyle {
    private GizmoStyle() {
    }

    public static GizmoStyle strokeAndFill(int stroke, float strokeWidth, int fill) {
        return new GizmoStyle();
    }
}
