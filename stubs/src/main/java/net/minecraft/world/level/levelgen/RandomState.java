// Stand-in for Minecraft's net.minecraft.world.level.levelgen.RandomState, written from chaosmod's calls.
package net.minecraft.world.level.levelgen;

/** The per-level world-generation noise state; the mod's generator ignores it, the host makes one per chunk. */
public final class RandomState
{
    public RandomState(long seed)
    {
    }
}
