package net.soltatra.chaosmod.storage;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Plain-text rendering of stock counts. Pure static helpers.
 *
 * <p>Compact forms use the suffixes K, M, B, T and Q for powers of 1000, e.g.
 * 8518 {@code -> "8.52K"}, 1_000_000 {@code -> "1M"}.
 */
public final class NumberFormatter {

    private static final BigInteger THOUSAND = BigInteger.valueOf(1_000L);
    private static final BigInteger MILLION = BigInteger.valueOf(1_000_000L);
    private static final BigInteger BILLION = BigInteger.valueOf(1_000_000_000L);
    private static final BigInteger TRILLION = BigInteger.valueOf(1_000_000_000_000L);
    private static final BigInteger QUADRILLION = BigInteger.valueOf(1_000_000_000_000_000L);

    private NumberFormatter() {}

    /** Render a long count compactly. Negatives render as "-" followed by the absolute value. */
    public static String formatCompact(long value) {
        // Negating Long.MIN_VALUE overflows, so it is rendered as Long.MAX_VALUE: "-9223.4Q".
        if (value < 0) return "-" + formatCompact(value == Long.MIN_VALUE ? Long.MAX_VALUE : -value);
        if (value < 1_000L) return Long.toString(value);
        if (value < 1_000_000L) return formatScaled(value, 1_000.0d, "K");
        if (value < 1_000_000_000L) return formatScaled(value, 1_000_000.0d, "M");
        if (value < 1_000_000_000_000L) return formatScaled(value, 1_000_000_000.0d, "B");
        if (value < 1_000_000_000_000_000L) return formatScaled(value, 1_000_000_000_000.0d, "T");
        // Q is the largest suffix; larger values keep growing the number, e.g. Long.MAX_VALUE
        // gives "9223.4Q".
        return formatScaled(value, 1_000_000_000_000_000.0d, "Q");
    }

    /**
     * Render a BigInteger count compactly. Non-negative values within the long range are
     * delegated to {@link #formatCompact(long)} to keep the visible string consistent across the seam.
     */
    public static String formatCompact(BigInteger value) {
        if (value == null) return "0";
        // Only negatives and values above Long.MAX_VALUE reach the checks below; negatives fall
        // through all of them to the plain digits.
        if (value.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) <= 0 && value.compareTo(BigInteger.ZERO) >= 0) {
            return formatCompact(value.longValue());
        }
        if (value.compareTo(QUADRILLION) >= 0) return formatBigScaled(value, QUADRILLION, "Q");
        if (value.compareTo(TRILLION) >= 0) return formatBigScaled(value, TRILLION, "T");
        if (value.compareTo(BILLION) >= 0) return formatBigScaled(value, BILLION, "B");
        if (value.compareTo(MILLION) >= 0) return formatBigScaled(value, MILLION, "M");
        if (value.compareTo(THOUSAND) >= 0) return formatBigScaled(value, THOUSAND, "K");
        return value.toString();
    }

    /**
     * Scaled values below 100 keep up to two decimals, larger ones up to one; trailing zeros are
     * dropped: {@code 8518 -> "8.52K"}, {@code 985_000 -> "985K"}.
     */
    private static String formatScaled(long value, double divisor, String suffix) {
        double scaled = value / divisor;
        if (scaled >= 100.0d) {
            // 100..999 keep one decimal post-abbreviation: e.g. 999_500 -> "999.5K".
            return String.format(Locale.ROOT, "%.1f%s", scaled, suffix)
                    .replace(".0" + suffix, suffix);
        }
        String s = String.format(Locale.ROOT, "%.2f", scaled);
        // 1000 gives "1.00", which becomes "1K"; 8500 gives "8.50", which becomes "8.5K".
        if (s.endsWith(".00")) s = s.substring(0, s.length() - 3);
        else if (s.endsWith("0")) s = s.substring(0, s.length() - 1); // 8.50 -> "8.5"
        return s + suffix;
    }

    private static String formatBigScaled(BigInteger value, BigInteger divisor, String suffix) {
        BigInteger whole = value.divide(divisor);
        // Hundredths are truncated, not rounded, e.g. 1_999_999_999_999_999_999 gives 1999 whole
        // and 99, so "1999.99Q".
        BigInteger rem = value.remainder(divisor).multiply(BigInteger.valueOf(100)).divide(divisor);
        if (rem.equals(BigInteger.ZERO)) return whole + suffix;
        String frac = String.format(Locale.ROOT, "%02d", rem.intValue());
        // A trailing zero digit is dropped, so 150 hundredths of a unit show as "1.5", not "1.50".
        if (frac.endsWith("0")) frac = frac.substring(0, 1);
        return whole + "." + frac + suffix;
    }

    /** Plain comma-grouped representation. */
    public static String formatExact(long value) {
        // Locale.US fixes comma grouping regardless of the server's default locale.
        return NumberFormat.getNumberInstance(Locale.US).format(value);
    }

    public static String formatExact(BigInteger value) {
        return value == null ? "0" : NumberFormat.getNumberInstance(Locale.US).format(value);
    }
}
