// Stand-in for Minecraft's net.minecraft.world.level.levelgen.RandomState, written from chaosmod's calls.
package net.minecraft.world.level.levelgen;

/** The per-level world-generation random state; the stand-in keeps only the level seed. */
public final class RandomState
{
    private final long seed;

    public RandomState(long seed)
    {
        this.seed = seed;
    }

    public long standinSeed()
    {
        return seed;
    }
}
