// Stand-in for Minecraft's net.minecraft.client.renderer.RenderBuffers, written from chaosmod's calls.
package net.minecraft.client.renderer;

import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;

public class RenderBuffers
{
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource(new BufferBuilder(256), Map.of());

    /** bufferSource */
    public MultiBufferSource.BufferSource m_110104_()
    {
        return bufferSource;
    }
}
