// Stand-in for Minecraft's net.minecraft.client.renderer.texture.OverlayTexture, written from chaosmod's calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture
{
    /** NO_OVERLAY */
    public static final int f_118083_ = m_118093_(0, 10);
    public static final int NO_OVERLAY = f_118083_;

    /** pack(u, v) */
    public static int m_118093_(int u, int v)
    {
        return u | v << 16;
    }

    /** u(float) */
    public static int m_118088_(float value)
    {
        return (int) (value * 15.0F);
    }

    /** v(boolean hurt) */
    public static int m_118096_(boolean hurt)
    {
        return hurt ? 3 : 10;
    }

    /** pack(float, boolean) */
    public static int m_118090_(float whiteOverlay, boolean hurt)
    {
        return m_118093_(m_118088_(whiteOverlay), m_118096_(hurt));
    }
}
