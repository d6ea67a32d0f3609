// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource, written from chaosmod's calls.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource
{
    /** getBuffer */
    VertexConsumer m_6299_(RenderType renderType);

    default VertexConsumer getBuffer(RenderType renderType) { return m_6299_(renderType); }

    /**
     * Records the vertices given for each render type; endBatch moves them to the list of drawn batches
     * a run can read back.
     */
    class BufferSource implements MultiBufferSource
    {
        private final Map<RenderType, BufferBuilder> open = new LinkedHashMap<>();
        private final List<Batch> drawn = new ArrayList<>();

        public BufferSource(BufferBuilder builder, Map<RenderType, BufferBuilder> fixedBuffers)
        {
        }

        @Override
        public VertexConsumer m_6299_(RenderType renderType)
        {
            return open.computeIfAbsent(renderType, type -> {
                BufferBuilder builder = new BufferBuilder(256);
                builder.m_166779_(type.m_173186_(), type.m_110508_());
                return builder;
            });
        }

        /** endBatch */
        public void m_109911_()
        {
            for (RenderType type : new ArrayList<>(open.keySet()))
            {
                m_109912_(type);
            }
        }

        /** endBatch(type) */
        public void m_109912_(RenderType renderType)
        {
            BufferBuilder builder = open.remove(renderType);
            if (builder != null)
            {
                drawn.add(new Batch(renderType, builder.m_231175_()));
                if (drawn.size() > 4096)
                {
                    drawn.remove(0);
                }
            }
        }

        /** Host-internal: batches drawn so far. */
        public List<Batch> hostDrawn()
        {
            return drawn;
        }

        /** Host-internal: the vertices given so far for a type and not yet drawn. */
        public List<BufferBuilder.Vertex> hostPending(RenderType renderType)
        {
            BufferBuilder builder = open.get(renderType);
            return builder == null ? List.of() : builder.hostVertices();
        }

        public record Batch(RenderType type, BufferBuilder.RenderedBuffer buffer)
        {
        }
    }
}
