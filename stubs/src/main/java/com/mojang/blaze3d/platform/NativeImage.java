// Stand-in for Minecraft's com.mojang.blaze3d.platform.NativeImage, written from chaosmod's calls.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** An RGBA image in memory; pixels are ABGR ints (red in the low byte) as the real one keeps them. */
public final class NativeImage implements AutoCloseable
{
    private final int width;
    private final int height;
    private int[] pixels;

    /**
     * useCalloc is ignored, and pixels live in a Java array rather than in native memory as in
     * Minecraft.
     */
    public NativeImage(int width, int height, boolean useCalloc)
    {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** read(InputStream): decodes a PNG */
    public static NativeImage m_85058_(InputStream stream) throws IOException
    {
        // Decoding goes through ImageIO instead of Minecraft's STB loader.
        BufferedImage decoded = ImageIO.read(stream);
        if (decoded == null)
        {
            throw new IOException("Could not load image");
        }
        NativeImage image = new NativeImage(decoded.getWidth(), decoded.getHeight(), false);
        for (int y = 0; y < image.height; y++)
        {
            for (int x = 0; x < image.width; x++)
            {
                int argb = decoded.getRGB(x, y);
                int abgr = argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >> 16 & 0xFF;
                image.pixels[x + y * image.width] = abgr;
            }
        }
        return image;
    }

    /** getWidth */
    public int m_84982_()
    {
        return width;
    }

    /** getHeight */
    public int m_85084_()
    {
        return height;
    }

    /** getPixelRGBA */
    public int m_84985_(int x, int y)
    {
        check(x, y);
        return pixels[x + y * width];
    }

    /** setPixelRGBA */
    public void m_84988_(int x, int y, int abgr)
    {
        check(x, y);
        pixels[x + y * width] = abgr;
    }

    private void check(int x, int y)
    {
        if (pixels == null)
        {
            throw new IllegalStateException("Image is not allocated.");
        }
        if (x < 0 || y < 0 || x >= width || y >= height)
        {
            throw new IllegalArgumentException(String.format("(%s, %s) outside of image bounds (%s, %s)", x, y, width, height));
        }
    }

    @Override
    public void close()
    {
        pixels = null;
    }
}
