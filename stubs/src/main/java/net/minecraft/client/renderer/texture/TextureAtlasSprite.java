// Stand-in for the host (Minecraft): net.minecraft.client.renderer.texture.TextureAtlasSprite, one image on a texture atlas.
package net.minecraft.client.renderer.texture;

/** No textures are loaded here, so there is none. */
public final class TextureAtlasSprite {
    private TextureAtlasSprite() {
    }
}
