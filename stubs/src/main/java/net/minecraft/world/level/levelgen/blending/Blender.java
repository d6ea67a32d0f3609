// Stand-in for Minecraft's net.minecraft.world.level.levelgen.blending.Blender, written from chaosmod's calls.
package net.minecraft.world.level.levelgen.blending;

/** Old-chunk blending; the stand-in host never blends. */
public class Blender
{
    private static final Blender EMPTY = new Blender();

    protected Blender()
    {
    }

    /** empty */
    public static Blender m_190153_()
    {
        return EMPTY;
    }
}
