// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.CubeDeformation, written from chaosmod's calls.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation
{
    /** NONE */
    public static final CubeDeformation f_171458_ = new CubeDeformation(0.0F);
    public static final CubeDeformation NONE = f_171458_;

    final float growX;
    final float growY;
    final float growZ;

    public CubeDeformation(float growX, float growY, float growZ)
    {
        this.growX = growX;
        this.growY = growY;
        this.growZ = growZ;
    }

    public CubeDeformation(float grow)
    {
        this(grow, grow, grow);
    }

    /** extend */
    public CubeDeformation m_171469_(float grow)
    {
        return new CubeDeformation(growX + grow, growY + grow, growZ + grow);
    }
}
