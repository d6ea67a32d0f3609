// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlas, written from chaosmod's calls.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/** An atlas whose sprites are made on first request, by id, with unit uv. */
public class TextureAtlas extends AbstractTexture
{
    /** LOCATION_BLOCKS */
    public static final ResourceLocation f_118259_ = new ResourceLocation("textures/atlas/blocks.png");

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new ConcurrentHashMap<>();

    public TextureAtlas(ResourceLocation location)
    {
        this.location = location;
    }

    /** getSprite */
    public TextureAtlasSprite m_118316_(ResourceLocation name)
    {
        return sprites.computeIfAbsent(name, n -> new TextureAtlasSprite(location, n, 16, 16));
    }
}
