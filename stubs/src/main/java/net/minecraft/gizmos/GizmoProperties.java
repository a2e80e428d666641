// Stand-in for the host (Minecraft): net.minecraft.gizmos.GizmoProperties, a submitted debug shape whose drawing options can still be set.
package net.minecraft.gizmos;

/** Drawing is a no-op here; the shape is kept as a description so tests can read what was shown. */
public final class GizmoProperties {
    private final String description;

    GizmoProperties(String description) {
        this.description = description;
    }

    /** Drawn through whatever is in front of it (drawing options change nothing here). */
    public GizmoProperties setAlwaysOnTop() {
        return this;
    }

    public String description() {
        return description;
    }
}
