/*
 * Formats numbers for display: whole numbers with US digit grouping, energy amounts scaled by
 * powers of 1000 with a prefix and " FE", and three-decimal values that show 0 when not finite.
 */
package net.soltatra.chaosmod.stellar.client;

import java.text.NumberFormat;
import java.util.Locale;

/** Number formatting with SI powers of 1000. */
final class StellarNumbers {
  private static final NumberFormat WHOLE = NumberFormat.getIntegerInstance(Locale.US);

  static String whole(long value) {
    return WHOLE.format(value);
  }

  static String energy(long value) {
    String[] suffix = {"", "k", "M", "G", "T", "P", "E"};
    double n = Math.max(0, value);
    int unit = 0;
    // The 999.5 threshold stops rounding from printing 1000 of a unit: 999,600 becomes 999.6 (k)
    // and then 0.9996, so it prints "1.00M" rather than "1000k".
    while (n >= 999.5 && unit < suffix.length - 1) {
      n /= 1000;
      unit++;
    }
    if (unit == 0)
      return whole(value) + suffix[unit] + " FE";
    // Three significant digits: 123, 12.3, 1.23.
    String format = n >= 100 ? "%.0f" : n >= 10 ? "%.1f" : "%.2f";
    return String.format(Locale.ROOT, format, n) + suffix[unit] + " FE";
  }

  static String decimal(double number) {
    return String.format(Locale.ROOT, "%.3f", Double.isFinite(number) ? number : 0);
  }

  private StellarNumbers() {}
}
