// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureManager, written from chaosmod's calls.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/** Keeps the textures registered by id. */
public class TextureManager
{
    private final Map<ResourceLocation, AbstractTexture> byPath = new ConcurrentHashMap<>();

    /** register */
    public void m_118495_(ResourceLocation location, AbstractTexture texture)
    {
        AbstractTexture old = byPath.put(location, texture);
        if (old != null && old != texture)
        {
            old.close();
        }
    }

    /** getTexture */
    public AbstractTexture m_118506_(ResourceLocation location)
    {
        // An unknown id gives null here, unlike the game, which creates and registers a
        // SimpleTexture for it.
        return byPath.get(location);
    }

    /** release */
    public void m_118513_(ResourceLocation location)
    {
        AbstractTexture old = byPath.remove(location);
        if (old != null)
        {
            old.close();
        }
    }
}
