// Stand-in for Minecraft's net.minecraft.util.RandomSource, written from chaosmod's calls.
package net.minecraft.util;

/**
 * A seeded pseudo random source (linear congruential, the same recurrence as java.util.Random) so runs
 * are reproducible from a seed.
 */
public interface RandomSource
{
    static RandomSource m_216327_()
    {
        return new Lcg(System.nanoTime() ^ 0x5DEECE66DL * Thread.currentThread().getId());
    }

    static RandomSource create()
    {
        return m_216327_();
    }

    static RandomSource m_216335_(long seed)
    {
        return new Lcg(seed);
    }

    static RandomSource create(long seed)
    {
        return m_216335_(seed);
    }

    RandomSource m_213769_();

    void m_188584_(long seed);

    int m_188502_();

    int m_188503_(int bound);

    long m_188505_();

    boolean m_188499_();

    float m_188501_();

    double m_188500_();

    double m_188583_();

    default void setSeed(long seed)
    {
        m_188584_(seed);
    }

    default int nextInt()
    {
        return m_188502_();
    }

    default int nextInt(int bound)
    {
        return m_188503_(bound);
    }

    default int m_216339_(int origin, int bound)
    {
        if (origin >= bound)
        {
            throw new IllegalArgumentException("bound - origin is non positive");
        }
        return origin + m_188503_(bound - origin);
    }

    default int nextInt(int origin, int bound)
    {
        return m_216339_(origin, bound);
    }

    default int m_216332_(int min, int maxInclusive)
    {
        return m_216339_(min, maxInclusive + 1);
    }

    default float nextFloat()
    {
        return m_188501_();
    }

    default double nextDouble()
    {
        return m_188500_();
    }

    default double nextGaussian()
    {
        return m_188583_();
    }

    default double m_216328_(double center, double spread)
    {
        return center + spread * (m_188500_() - m_188500_());
    }

    final class Lcg implements RandomSource
    {
        private static final long MULT = 0x5DEECE66DL;
        private static final long MASK = (1L << 48) - 1;
        private long seed;
        private double nextGaussian;
        private boolean haveGaussian;

        public Lcg(long seed)
        {
            m_188584_(seed);
        }

        /**
         * This stub reads and writes the seed as a plain long. Minecraft's legacy random source
         * keeps its seed in an atomic and throws when two threads advance it at once; this stub
         * has no such check.
         */
        private int next(int bits)
        {
            seed = (seed * MULT + 0xBL) & MASK;
            return (int) (seed >>> (48 - bits));
        }

        @Override
        public RandomSource m_213769_()
        {
            return new Lcg(m_188505_());
        }

        @Override
        public void m_188584_(long s)
        {
            seed = (s ^ MULT) & MASK;
            haveGaussian = false;
        }

        @Override
        public int m_188502_()
        {
            return next(32);
        }

        @Override
        public int m_188503_(int bound)
        {
            if (bound <= 0)
            {
                throw new IllegalArgumentException("Bound must be positive");
            }
            if ((bound & -bound) == bound)
            {
                return (int) ((long) bound * next(31) >> 31);
            }
            int bits;
            int val;
            do
            {
                bits = next(31);
                val = bits % bound;
            }
            while (bits - val + (bound - 1) < 0);
            return val;
        }

        @Override
        public long m_188505_()
        {
            return ((long) next(32) << 32) + next(32);
        }

        @Override
        public boolean m_188499_()
        {
            return next(1) != 0;
        }

        @Override
        public float m_188501_()
        {
            return next(24) * 5.9604645E-8F;
        }

        @Override
        public double m_188500_()
        {
            return (((long) next(26) << 27) + next(27)) * 0x1.0p-53;
        }

        @Override
        public double m_188583_()
        {
            if (haveGaussian)
            {
                haveGaussian = false;
                return nextGaussian;
            }
            double v1;
            double v2;
            double s;
            do
            {
                v1 = 2 * m_188500_() - 1;
                v2 = 2 * m_188500_() - 1;
                s = v1 * v1 + v2 * v2;
            }
            while (s >= 1 || s == 0);
            double mul = StrictMath.sqrt(-2 * StrictMath.log(s) / s);
            nextGaussian = v2 * mul;
            haveGaussian = true;
            return v1 * mul;
        }
    }
}
