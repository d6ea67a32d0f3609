// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance, written from chaosmod's calls.
package net.minecraft.world;

/** The regional difficulty at a place: the level's difficulty scaled by day time, inhabited time and moon. */
public class DifficultyInstance
{
    private final Difficulty base;
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness)
    {
        this.base = base;
        this.effectiveDifficulty = calculate(base, levelTime, chunkInhabitedTime, moonBrightness);
    }

    private static float calculate(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness)
    {
        if (base == Difficulty.PEACEFUL) return 0.0F;
        boolean hard = base == Difficulty.HARD;
        float f = 0.75F;
        float g = Math.max(0.0F, Math.min(1.0F, (levelTime - 72000.0F) / 1440000.0F)) * 0.25F;
        f += g;
        float h = 0.0F;
        h += Math.max(0.0F, Math.min(1.0F, chunkInhabitedTime / 3600000.0F)) * (hard ? 1.0F : 0.75F);
        h += Math.max(0.0F, Math.min(g, moonBrightness * 0.25F));
        if (base == Difficulty.EASY) h *= 0.5F;
        f += h;
        return base.m_19028_() * f;
    }
}
