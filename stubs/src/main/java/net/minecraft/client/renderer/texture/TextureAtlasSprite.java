// Stand-in for the host (Minecraft): net.minecraft.client.renderer.texture.TextureAtlasSprite, one image on a texture atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record TextureAtlasSprite(Identifier contents) {
}
