// Stand-in for Minecraft's net.minecraft.world.level.StructureManager, written from chaosmod's calls.
package net.minecraft.world.level;

/** Structure start/reference bookkeeping of a level; the stand-in host generates no structures. */
public class StructureManager
{
    public StructureManager()
    {
    }
}
