// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.CubeListBuilder, written from chaosmod's calls.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

/** The boxes of one model part (origin, size, grow, texture offset, mirror). */
public class CubeListBuilder
{
    private final List<CubeDefinition> cubes = new ArrayList<>();
    private int xTexOffs;
    private int yTexOffs;
    private boolean mirror;

    /** create */
    public static CubeListBuilder m_171558_()
    {
        return new CubeListBuilder();
    }

    public static CubeListBuilder create() { return m_171558_(); }

    /** texOffs */
    public CubeListBuilder m_171514_(int x, int y)
    {
        this.xTexOffs = x;
        this.yTexOffs = y;
        return this;
    }

    /** mirror */
    public CubeListBuilder m_171480_()
    {
        return m_171555_(true);
    }

    /** mirror(boolean) */
    public CubeListBuilder m_171555_(boolean mirror)
    {
        this.mirror = mirror;
        return this;
    }

    /** addBox(x, y, z, w, h, d) */
    public CubeListBuilder m_171481_(float x, float y, float z, float width, float height, float depth)
    {
        return m_171488_(x, y, z, width, height, depth, CubeDeformation.f_171458_);
    }

    /** addBox(x, y, z, w, h, d, deformation) */
    public CubeListBuilder m_171488_(float x, float y, float z, float width, float height, float depth, CubeDeformation grow)
    {
        cubes.add(new CubeDefinition(null, xTexOffs, yTexOffs, x, y, z, width, height, depth, grow, mirror));
        return this;
    }

    /** getCubes */
    public List<CubeDefinition> m_171557_()
    {
        return List.copyOf(cubes);
    }

    /** One box before baking. */
    public record CubeDefinition(String comment, int texU, int texV, float x, float y, float z, float width, float height, float depth,
            CubeDeformation grow, boolean mirror)
    {
    }
}
