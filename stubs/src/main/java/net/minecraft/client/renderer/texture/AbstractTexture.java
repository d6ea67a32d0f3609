// Stand-in for Minecraft's net.minecraft.client.renderer.texture.AbstractTexture, written from chaosmod's calls.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable
{
    @Override
    public void close()
    {
    }
}
