/*
 * Maps a fuel injection rate in mB per tick to power generation and stabilizer work. Both are read
 * from three fixed breakpoint rates joined by straight lines and rounded up. Also gives efficiency
 * per unit rate and how many low-rate liquefier outputs a rate needs. All methods are static and
 * share only constant tables.
 */
package net.soltatra.chaosmod.stellar;

public final class FuelInjection {
    private FuelInjection() {}

    /**
     * RATES, GEN and WORK are parallel tables with one entry per breakpoint, and RATES must rise
     * so the interpolation search works.
     */
    private static final double[] RATES = {0, 0.8333333333333334, 3.3333333333333335, 6.666666666666667};
    private static final double[] GEN = {0, 80_000D, 360_000D, 800_000D};
    private static final double[] WORK = {0, 25D, 100D, 200D};

    /**
     * The millis integers are the exact rates times 1000, rounded: 833, 3333 and 6667. MAX_MILLI
     * equals HIGH_RATE.
     */
    public static final int LOW_RATE = 833;
    public static final int NORMAL_RATE = 3333;
    public static final int HIGH_RATE = 6667;
    public static final double LOW_EXACT = 0.8333333333333334;
    public static final double NORMAL_EXACT = 3.3333333333333335;
    public static final double HIGH_EXACT = 6.666666666666667;
    public static final int MAX_MILLI = 6667;

    /**
     * Converts thousandths of a mB to mB, for example 3333 becomes 3.333.
     */
    public static double toMB(int milli) { return milli / 1000D; }

    public static long generation(double rate) { return (long) Math.ceil(interpolate(rate, GEN)); }
    public static int stabilityWork(double rate) { return (int) Math.ceil(interpolate(rate, WORK)); }
    public static double efficiency(double rate) {
        if (rate <= 0) return 0;
        // Generation scaled per 1000 mB of rate. At LOW_EXACT, 80,000 × 1000 / 0.8333… is about
        // 96,000,000.
        return generation(rate) * (1000D / rate);
    }
    public static double liquefiersNeeded(double rate) {
        if (rate <= 0) return 0;
        // Counts in low-rate units, so NORMAL_EXACT needs about 4 and HIGH_EXACT about 8.
        return rate / LOW_EXACT;
    }

    // Piecewise linear interpolation of values over the RATES breakpoints, clamped to the last value.
    private static double interpolate(double rate, double[] values) {
        if (rate <= 0) return 0;
        // Takes the first breakpoint at or above the rate. For 2.0 that is 3.333…, so t = (2 −
        // 0.833…) / 2.5 ≈ 0.4667, and GEN gives 80,000 + 0.4667 × 280,000 ≈ 210,666.7, which
        // generation rounds up to 210,667.
        for (int i = 1; i < RATES.length; i++) if (rate <= RATES[i]) {
            double t = (rate - RATES[i - 1]) / (RATES[i] - RATES[i - 1]);
            return values[i - 1] + t * (values[i] - values[i - 1]);
        }
        // Rates above the last breakpoint, and NaN, which fails every comparison, get the last
        // value, for example 800,000 from GEN.
        return values[values.length - 1];
    }
}
