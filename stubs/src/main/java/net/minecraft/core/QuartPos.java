// Stand-in for Minecraft's net.minecraft.core.QuartPos, written from chaosmod's calls.
package net.minecraft.core;

public final class QuartPos
{
    private QuartPos()
    {
    }

    public static int m_175402_(int quart)
    {
        return quart << 2;
    }
}
