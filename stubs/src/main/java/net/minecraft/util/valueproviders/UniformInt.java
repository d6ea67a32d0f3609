// Stand-in for Minecraft's net.minecraft.util.valueproviders.UniformInt, written from chaosmod's calls.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

/** An int drawn uniformly from [min, max], both inclusive. */
public class UniformInt extends IntProvider
{
    private final int minInclusive;
    private final int maxInclusive;

    private UniformInt(int min, int max)
    {
        this.minInclusive = min;
        this.maxInclusive = max;
    }

    /**
     * Throws when max is below min, whereas Minecraft's of accepts any pair and only its codec
     * rejects such a range.
     */
    public static UniformInt m_146622_(int min, int max)
    {
        if (max < min)
        {
            throw new IllegalArgumentException("Max must be at least min, min_inclusive: " + min + ", max_inclusive: " + max);
        }
        return new UniformInt(min, max);
    }

    @Override
    public int m_214085_(RandomSource random)
    {
        return random.m_216332_(minInclusive, maxInclusive);
    }

    @Override
    public int m_142739_()
    {
        return minInclusive;
    }

    @Override
    public int m_142737_()
    {
        return maxInclusive;
    }

    @Override
    public String toString()
    {
        return "[" + minInclusive + "-" + maxInclusive + "]";
    }
}
