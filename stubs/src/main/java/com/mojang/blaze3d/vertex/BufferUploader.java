// Stand-in for Minecraft's com.mojang.blaze3d.vertex.BufferUploader, written from chaosmod's calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** Keeps the buffers "drawn" (with the shader colour/textures of RenderSystem at that time) as a record. */
public class BufferUploader
{
    private static final List<BufferBuilder.RenderedBuffer> DRAWN = new ArrayList<>();

    /** drawWithShader */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer)
    {
        DRAWN.add(buffer);
        if (DRAWN.size() > 4096)
        {
            DRAWN.remove(0);
        }
    }

    /** Host-internal: buffers drawn so far (most recent last). */
    public static List<BufferBuilder.RenderedBuffer> hostDrawn()
    {
        return DRAWN;
    }

    public static void hostClear()
    {
        DRAWN.clear();
    }
}
