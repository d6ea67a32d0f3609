// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.Structure, written from chaosmod's calls.
package net.minecraft.world.level.levelgen.structure;

/** A structure type; the stand-in generates no structures, chunks keep (empty) reference maps keyed by it. */
public abstract class Structure
{
    protected Structure()
    {
    }
}
