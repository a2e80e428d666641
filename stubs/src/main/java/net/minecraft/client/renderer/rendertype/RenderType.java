// Stand-in for the host (Minecraft): net.minecraft.client.renderer.rendertype.RenderType, how submitted geometry is drawn (pipeline + texture).
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** Two render types are the same when they have the same name and texture. */
public record RenderType(String name, @Nullable Identifier texture) {
}
