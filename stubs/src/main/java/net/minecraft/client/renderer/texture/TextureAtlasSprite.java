// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite, written from chaosmod's calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A sprite known by its id; it covers the whole uv range 0..1. */
public class TextureAtlasSprite
{
    private final ResourceLocation atlasLocation;
    private final ResourceLocation name;
    private final int width;
    private final int height;

    public TextureAtlasSprite(ResourceLocation atlasLocation, ResourceLocation name, int width, int height)
    {
        this.atlasLocation = atlasLocation;
        this.name = name;
        this.width = width;
        this.height = height;
    }

    /** contents().name(): the sprite id */
    public ResourceLocation hostName()
    {
        return name;
    }

    /** getU0 */
    public float m_118409_()
    {
        return 0.0F;
    }

    /** getU1 */
    public float m_118410_()
    {
        return 1.0F;
    }

    /** getV0 */
    public float m_118411_()
    {
        return 0.0F;
    }

    /** getV(double 0..16) */
    public float m_118393_(double v)
    {
        return (float) (v / 16.0D);
    }

    @Override
    public String toString()
    {
        return "TextureAtlasSprite{name='" + name + "', atlas=" + atlasLocation + ", " + width + "x" + height + "}";
    }
}
