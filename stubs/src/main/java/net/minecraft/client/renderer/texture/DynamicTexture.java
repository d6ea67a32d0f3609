// Stand-in for Minecraft's net.minecraft.client.renderer.texture.DynamicTexture, written from chaosmod's calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture
{
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels)
    {
        // Unlike the game, this constructor uploads nothing to the GPU.
        this.pixels = pixels;
    }

    /** getPixels */
    public NativeImage m_117991_()
    {
        return pixels;
    }

    @Override
    public void close()
    {
        if (pixels != null)
        {
            pixels.close();
            pixels = null;
        }
    }
}
