// Stand-in for Minecraft's com.mojang.blaze3d.vertex.BufferBuilder, written from chaosmod's calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects vertices as plain records (position, colour, uv, light, overlay, normal); nothing is uploaded.
 */
public class BufferBuilder implements VertexConsumer
{
    private final List<Vertex> vertices = new ArrayList<>();
    private Vertex current = new Vertex();
    private VertexFormat.Mode mode = VertexFormat.Mode.QUADS;
    private VertexFormat format = DefaultVertexFormat.f_85815_;
    private boolean building;

    /**
     * The capacity is ignored; vertices go into a growing list.
     */
    public BufferBuilder(int capacity)
    {
    }

    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format)
    {
        // A second begin while building just restarts, where Minecraft throws.
        this.mode = mode;
        this.format = format;
        this.building = true;
        vertices.clear();
        current = new Vertex();
    }

    /** end */
    public RenderedBuffer m_231175_()
    {
        // There is no check that begin was called, where Minecraft throws when not building.
        building = false;
        RenderedBuffer buffer = new RenderedBuffer(mode, format, List.copyOf(vertices));
        vertices.clear();
        return buffer;
    }

    public List<Vertex> hostVertices()
    {
        return vertices;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z)
    {
        current.x = (float) x;
        current.y = (float) y;
        current.z = (float) z;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha)
    {
        current.color = (alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v)
    {
        current.u = u;
        current.v = v;
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v)
    {
        current.overlay = u | v << 16;
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v)
    {
        current.light = u | v << 16;
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z)
    {
        current.nx = x;
        current.ny = y;
        current.nz = z;
        return this;
    }

    @Override
    public void m_5752_()
    {
        vertices.add(current);
        current = new Vertex();
    }

    /** One recorded vertex. */
    public static final class Vertex
    {
        public float x, y, z, u, v, nx, ny, nz;
        public int color = 0xFFFFFFFF, light, overlay;

        @Override
        public String toString()
        {
            return String.format("(%.3f, %.3f, %.3f #%08X)", x, y, z, color);
        }
    }

    /** What end() hands to the uploader. */
    public static final class RenderedBuffer
    {
        private final VertexFormat.Mode mode;
        private final VertexFormat format;
        private final List<Vertex> vertices;

        RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, List<Vertex> vertices)
        {
            this.mode = mode;
            this.format = format;
            this.vertices = vertices;
        }

        public VertexFormat.Mode hostMode()
        {
            return mode;
        }

        public VertexFormat hostFormat()
        {
            return format;
        }

        public List<Vertex> hostVertices()
        {
            return vertices;
        }
    }
}
