// Stand-in for Minecraft's net.minecraft.core.SectionPos, written from chaosmod's calls.
package net.minecraft.core;

public class SectionPos extends Vec3i
{
    private SectionPos(int x, int y, int z)
    {
        super(x, y, z);
    }

    /** Block coordinate to section coordinate. */
    public static int m_123171_(int block)
    {
        return block >> 4;
    }

    /** Section coordinate to its first block coordinate. */
    public static int m_123223_(int section)
    {
        return section << 4;
    }

    public static int m_175554_(int section, int offset)
    {
        return (section << 4) + offset;
    }

}
