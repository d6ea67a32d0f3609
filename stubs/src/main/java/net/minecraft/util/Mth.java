// Stand-in for Minecraft's net.minecraft.util.Mth, written from chaosmod's calls.
package net.minecraft.util;

public final class Mth
{
    private Mth()
    {
    }

    /**
     * This stub returns exact Math.sin. Minecraft's Mth.sin reads a 65536-entry lookup table
     * instead, so its values are slightly coarser. The same holds for cos below.
     */
    public static float m_14031_(float v)
    {
        return (float) Math.sin(v);
    }

    public static float sin(float v)
    {
        return m_14031_(v);
    }

    public static float m_14089_(float v)
    {
        return (float) Math.cos(v);
    }

    public static float cos(float v)
    {
        return m_14089_(v);
    }

    public static float m_14116_(float v)
    {
        return (float) Math.sqrt(v);
    }

    public static int m_14045_(int v, int min, int max)
    {
        return v < min ? min : Math.min(v, max);
    }

    public static int clamp(int v, int min, int max)
    {
        return m_14045_(v, min, max);
    }

    public static float m_14036_(float v, float min, float max)
    {
        return v < min ? min : Math.min(v, max);
    }

    public static float clamp(float v, float min, float max)
    {
        return m_14036_(v, min, max);
    }

    public static double m_14008_(double v, double min, double max)
    {
        return v < min ? min : Math.min(v, max);
    }

    public static double clamp(double v, double min, double max)
    {
        return m_14008_(v, min, max);
    }

    public static long clamp(long v, long min, long max)
    {
        return v < min ? min : Math.min(v, max);
    }

    public static float m_14179_(float delta, float start, float end)
    {
        return start + delta * (end - start);
    }

    public static float lerp(float delta, float start, float end)
    {
        return m_14179_(delta, start, end);
    }

    public static double m_14139_(double delta, double start, double end)
    {
        return start + delta * (end - start);
    }

    public static double lerp(double delta, double start, double end)
    {
        return m_14139_(delta, start, end);
    }

    public static float m_14177_(float deg)
    {
        float f = deg % 360.0F;
        if (f >= 180.0F)
        {
            f -= 360.0F;
        }
        if (f < -180.0F)
        {
            f += 360.0F;
        }
        return f;
    }

    /** Lerps an angle in degrees along the shorter way round. */
    public static float m_14189_(float delta, float start, float end)
    {
        return start + delta * m_14177_(end - start);
    }

    public static int m_14107_(double v)
    {
        return (int) Math.floor(v);
    }

    public static int floor(double v)
    {
        return m_14107_(v);
    }

    public static int m_14143_(float v)
    {
        return (int) Math.floor(v);
    }

    public static int floor(float v)
    {
        return m_14143_(v);
    }

    public static int m_14165_(double v)
    {
        return (int) Math.ceil(v);
    }

    public static int ceil(double v)
    {
        return m_14165_(v);
    }

    public static int m_14032_(RandomSource r, int min, int max)
    {
        return min >= max ? min : r.m_188503_(max - min + 1) + min;
    }

    public static int nextInt(RandomSource r, int min, int max)
    {
        return m_14032_(r, min, max);
    }

}
