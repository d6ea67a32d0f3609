/*
 * Does whole-number energy arithmetic on BigInteger amounts and turns those amounts into readable
 * text. Amounts are clamped to non-negative values. They can be spread over a duration by ceiling
 * division, split each step into usable and dissipated parts with a carried percent remainder, and
 * turned into progress basis points. For text, formatEnergy picks the largest unit of 1000 that
 * fits and scales the amount to it; the exact, smart, rate and capacity variants all route into
 * formatEnergy or formatEnergyExact. Locales come from getActiveLocale when none is given, and the
 * only shared state is the immutable constants and unit table.
 */
package net.soltatra.chaosmod.energy;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class BigEnergyMath {

    // =========================
    // Constantes
    // =========================

    public static final BigInteger ZERO = BigInteger.ZERO;
    public static final BigInteger ONE_HUNDRED = BigInteger.valueOf(100L);
    public static final BigInteger TEN_THOUSAND = BigInteger.valueOf(10_000L);
    /**
     * Upper bound used by toSaturatedLong; any value at or above it maps to Long.MAX_VALUE.
     */
    public static final BigInteger BIG_LONG_MAX = BigInteger.valueOf(Long.MAX_VALUE);

    /**
     * Each multiplier is 1000 times the previous one, from 10^3 up to 10^33; UNITS lists them in
     * this ascending order.
     */
    public static final BigInteger KFE = BigInteger.valueOf(1_000L);
    public static final BigInteger MFE = BigInteger.valueOf(1_000_000L);
    public static final BigInteger GFE = BigInteger.valueOf(1_000_000_000L);
    public static final BigInteger TFE = BigInteger.valueOf(1_000_000_000_000L);
    public static final BigInteger PFE = BigInteger.valueOf(1_000_000_000_000_000L);
    public static final BigInteger EFE = BigInteger.TEN.pow(18);
    public static final BigInteger ZFE = BigInteger.TEN.pow(21);
    public static final BigInteger YFE = BigInteger.TEN.pow(24);
    public static final BigInteger RFE = BigInteger.TEN.pow(27);
    public static final BigInteger QFE = BigInteger.TEN.pow(30);
    public static final BigInteger CFE = BigInteger.TEN.pow(33);

    /**
     * Alias of CFE, so chaosEnergy(n) and cfe(n) give the same value.
     */
    public static final BigInteger CHAOS_ENERGY = CFE;

    private BigEnergyMath() {
    }

    // =========================
    // Conversores oficiais
    // =========================

    public static BigInteger efe(long efeUnits) {
        // Zero or negative unit counts give ZERO rather than a negative energy. The multiplication
        // is done in BigInteger, so large counts such as Long.MAX_VALUE times 10^18 cannot
        // overflow.
        if (efeUnits <= 0L) {
            return ZERO;
        }
        return BigInteger.valueOf(efeUnits).multiply(EFE);
    }

    public static BigInteger zfe(long zfeUnits) {
        if (zfeUnits <= 0L) {
            return ZERO;
        }
        return BigInteger.valueOf(zfeUnits).multiply(ZFE);
    }

    public static BigInteger yfe(long yfeUnits) {
        if (yfeUnits <= 0L) {
            return ZERO;
        }
        return BigInteger.valueOf(yfeUnits).multiply(YFE);
    }

    public static BigInteger rfe(long rfeUnits) {
        if (rfeUnits <= 0L) {
            return ZERO;
        }
        return BigInteger.valueOf(rfeUnits).multiply(RFE);
    }

    public static BigInteger qfe(long qfeUnits) {
        if (qfeUnits <= 0L) {
            return ZERO;
        }
        return BigInteger.valueOf(qfeUnits).multiply(QFE);
    }

    public static BigInteger cfe(long cfeUnits) {
        if (cfeUnits <= 0L) {
            return ZERO;
        }
        return BigInteger.valueOf(cfeUnits).multiply(CFE);
    }

    public static BigInteger chaosEnergy(long cfeUnits) {
        return cfe(cfeUnits);
    }

    /**
     * Maps null, zero and negative input to ZERO; the other helpers use this to clamp their
     * inputs.
     */
    public static BigInteger nonNegative(BigInteger value) {
        if (value == null || value.signum() <= 0) {
            return ZERO;
        }
        return value;
    }

    public static long toSaturatedLong(BigInteger value) {
        if (value == null || value.signum() <= 0) {
            return 0L;
        }
        // Values that do not fit in a long pin to Long.MAX_VALUE. Anything below that is in range,
        // so longValueExact cannot throw here.
        if (value.compareTo(BIG_LONG_MAX) >= 0) {
            return Long.MAX_VALUE;
        }
        return value.longValueExact();
    }

    /**
     * Negative operands count as zero: with a = -5 and b = 7 the result is 7. The sum stops at
     * Long.MAX_VALUE instead of wrapping; with a = MAX - 1 and b = 5, the test a > MAX - b is
     * true.
     */
    public static long saturatedAdd(long a, long b) {
        if (a <= 0L) {
            return Math.max(0L, b);
        }

        if (b <= 0L) {
            return a;
        }

        return a > Long.MAX_VALUE - b
                ? Long.MAX_VALUE
                : a + b;
    }

    /**
     * Blank or unparseable text falls back to the clamped fallback. Text that parses to zero or a
     * negative number gives ZERO, not the fallback.
     */
    public static BigInteger parseNonNegative(String str, BigInteger fallback) {
        if (str == null || str.isBlank()) {
            return nonNegative(fallback);
        }

        try {
            BigInteger parsed = new BigInteger(str.trim());
            return parsed.signum() <= 0 ? ZERO : parsed;
        } catch (NumberFormatException ex) {
            return nonNegative(fallback);
        }
    }

    // =========================
    // Conversão core integer-safe
    // =========================

    public static BigInteger nominalStepPotential(BigInteger totalPotential, int durationTicks) {
        BigInteger total = nonNegative(totalPotential);
        if (total.signum() == 0) {
            return ZERO;
        }

        // Durations of zero or below count as one tick, so the whole potential goes in a single
        // step and division by zero cannot happen.
        long ticks = Math.max(1, durationTicks);
        BigInteger divisor = BigInteger.valueOf(ticks);

        // ceiling division
        return total.add(divisor.subtract(BigInteger.ONE)).divide(divisor);
    }

    /**
     * One tick's result: the potential taken, the part that becomes usable (also as a saturated
     * long), the part lost, and the percent remainder to pass into the next call.
     */
    public record StepConversion(
            BigInteger stepPotential,
            BigInteger usableEnergy,
            long usableEnergyLong,
            BigInteger dissipatedEnergy,
            int nextRemainder
    ) {
    }

    /**
     * The caller must feed nextRemainder back in as currentRemainder on each call, or fractional
     * percent points are lost. Trace: total 1000 over 3 ticks at 75% gives steps 334, 334, 332 and
     * usable 250 (rem 50), 251 (rem 0), 249, which adds up to exactly 750.
     */
    public static StepConversion computeStepConversion(
            BigInteger totalPotential,
            BigInteger remainingPotential,
            int durationTicks,
            int efficiencyPercent,
            int currentRemainder
    ) {
        BigInteger rem = nonNegative(remainingPotential);
        if (rem.signum() == 0) {
            return new StepConversion(ZERO, ZERO, 0L, ZERO, 0);
        }

        BigInteger nominalStep = nominalStepPotential(totalPotential, durationTicks);
        // The last step is cut to what remains, so it can be smaller than the nominal step.
        BigInteger step = rem.min(nominalStep);

        // Efficiency is held to 1..100 and the remainder to 0..99, so usable never exceeds step
        // and dissipated is never negative.
        int clampedEff = Math.max(1, Math.min(100, efficiencyPercent));
        int clampedRem = Math.max(0, Math.min(99, currentRemainder));

        BigInteger numerator = step.multiply(BigInteger.valueOf(clampedEff))
                .add(BigInteger.valueOf(clampedRem));

        // The quotient is the usable energy and the remainder carries forward. For example, 334 *
        // 75 + 0 = 25050 gives 250 usable and 50 carried.
        BigInteger[] divRem = numerator.divideAndRemainder(ONE_HUNDRED);
        BigInteger usable = divRem[0];
        int nextRem = divRem[1].intValue();
        BigInteger dissipated = step.subtract(usable);

        long usableLong = toSaturatedLong(usable);

        return new StepConversion(
                step,
                usable,
                usableLong,
                dissipated,
                nextRem
        );
    }

    /**
     * Returns how much of the total is consumed, in hundredths of a percent (0..10000). A zero
     * total reports 0 and a remaining amount above the total is treated as the total.
     */
    public static int progressBasisPoints(BigInteger totalPotential, BigInteger remainingPotential) {
        BigInteger total = nonNegative(totalPotential);
        if (total.signum() == 0) {
            return 0;
        }

        BigInteger rem = nonNegative(remainingPotential).min(total);
        if (rem.signum() == 0) {
            // Only a fully drained potential reports 10000.
            return 10_000;
        }

        BigInteger consumed = total.subtract(rem);
        if (consumed.signum() == 0) {
            return 0;
        }

        // Integer division floors. For example, total 3 with 1 remaining gives 2 * 10000 / 3 =
        // 6666.
        int bp = consumed.multiply(TEN_THOUSAND)
                .divide(total)
                .intValue();

        // Partial progress is capped at 9999, so 100% appears only when nothing remains.
        return Math.max(0, Math.min(9_999, bp));
    }

    // =========================
    // Formatação pública
    // =========================

    public record EnergyUnit(BigInteger multiplier, String symbol) {
    }

    /**
     * Kept in ascending multiplier order; formatEnergy scans it from the end to find the largest
     * unit not above the amount, then moves upward.
     */
    private static final EnergyUnit[] UNITS = {
            new EnergyUnit(KFE, "kFE"),
            new EnergyUnit(MFE, "MFE"),
            new EnergyUnit(GFE, "GFE"),
            new EnergyUnit(TFE, "TFE"),
            new EnergyUnit(PFE, "PFE"),
            new EnergyUnit(EFE, "EFE"),
            new EnergyUnit(ZFE, "ZFE"),
            new EnergyUnit(YFE, "YFE"),
            new EnergyUnit(RFE, "RFE"),
            new EnergyUnit(QFE, "QFE"),
            new EnergyUnit(CFE, "CFE")
    };

    public static Locale resolveLocale(Locale locale) {
        return locale != null ? locale : getActiveLocale();
    }

    /**
     * On the client it asks ClientLocaleHelper; elsewhere, or if that throws, it uses the JVM
     * default. Any Portuguese language maps to pt-BR and everything else maps to Locale.US, so
     * only those two locales come back.
     */
    public static Locale getActiveLocale() {
        try {
            if (FMLEnvironment.dist != null && FMLEnvironment.dist.isClient()) {
                return net.soltatra.chaosmod.energy.BigEnergyMath.ClientLocaleHelper.getClientLocale();
            }
        } catch (Throwable ignored) {
        }

        Locale def = Locale.getDefault();
        if (def != null && def.getLanguage().equalsIgnoreCase("pt")) {
            return Locale.forLanguageTag("pt-BR");
        }
        return Locale.US;
    }

    /**
     * Holds the direct references to the Minecraft client classes. It is only reached from the
     * client branch of getActiveLocale.
     */
    private static final class ClientLocaleHelper {

        static Locale getClientLocale() {
            try {
                Minecraft mc = Minecraft.m_91087_();
                if (mc != null && mc.m_91102_() != null) {
                    String selected = mc.m_91102_().m_264236_();
                    // The returned language code is matched without regard to case on a "pt"
                    // prefix. Anything else falls through to the JVM default check below.
                    if (selected != null && selected.toLowerCase(Locale.ROOT).startsWith("pt")) {
                        return Locale.forLanguageTag("pt-BR");
                    }
                }
            } catch (Throwable ignored) {
            }

            Locale def = Locale.getDefault();
            if (def != null && def.getLanguage().equalsIgnoreCase("pt")) {
                return Locale.forLanguageTag("pt-BR");
            }

            return Locale.US;
        }
    }

    /**
     * Always false outside the client distribution or if the check throws.
     */
    public static boolean isShiftKeyDown() {
        try {
            if (FMLEnvironment.dist == null || !FMLEnvironment.dist.isClient()) {
                return false;
            }
            return Screen.m_96638_();
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static String formatEnergy(long amount) {
        return formatEnergy(BigInteger.valueOf(amount), getActiveLocale());
    }

    public static String formatEnergy(long amount, Locale locale) {
        return formatEnergy(BigInteger.valueOf(amount), locale);
    }

    public static String formatEnergy(BigInteger amount) {
        return formatEnergy(amount, getActiveLocale());
    }

    /**
     * Amounts under 1000 print as plain FE, with sign. Larger amounts are divided by a unit
     * multiplier to two decimals with HALF_UP rounding and printed with at most two decimals and
     * locale grouping.
     */
    public static String formatEnergy(BigInteger amount, Locale locale) {
        if (amount == null || amount.signum() == 0) {
            return "0 FE";
        }

        boolean negative = amount.signum() < 0;
        BigInteger val = amount.abs();
        Locale resolvedLocale = resolveLocale(locale);

        if (val.compareTo(KFE) < 0) {
            String formatted = val.toString() + " FE";
            return negative ? "-" + formatted : formatted;
        }

        int unitIndex = 0;

        for (int i = UNITS.length - 1; i >= 0; i--) {
            if (val.compareTo(UNITS[i].multiplier) >= 0) {
                unitIndex = i;
                break;
            }
        }

        BigDecimal dec;

        // Rounding can push a scaled value to 1000, so the loop moves up a unit. For example,
        // 999999 gives 1000.00 kFE, then 1.00 MFE, which prints as "1 MFE". CFE is never exceeded,
        // so huge values print as large CFE counts.
        while (true) {
            EnergyUnit unit = UNITS[unitIndex];
            dec = new BigDecimal(val).divide(new BigDecimal(unit.multiplier), 2, RoundingMode.HALF_UP);

            if (unitIndex < UNITS.length - 1 && dec.compareTo(BigDecimal.valueOf(1_000L)) >= 0) {
                unitIndex++;
            } else {
                break;
            }
        }

        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(resolvedLocale);
        DecimalFormat df = new DecimalFormat("#,##0.##", symbols);
        df.setRoundingMode(RoundingMode.HALF_UP);

        String numberStr = df.format(dec);

        // A negative amount whose number text reads as zero is printed as plain "0 FE" instead of
        // "-0".
        if (negative && (
                numberStr.equals("0")
                        || numberStr.equals("0.0")
                        || numberStr.equals("0,0")
        )) {
            return "0 FE";
        }

        String result = numberStr + " " + UNITS[unitIndex].symbol;
        return negative ? "-" + result : result;
    }

    public static String formatEnergyExact(long amount) {
        return formatEnergyExact(BigInteger.valueOf(amount), getActiveLocale());
    }

    public static String formatEnergyExact(long amount, Locale locale) {
        return formatEnergyExact(BigInteger.valueOf(amount), locale);
    }

    public static String formatEnergyExact(BigInteger amount) {
        return formatEnergyExact(amount, getActiveLocale());
    }

    /**
     * Prints every digit with the locale's grouping separator. For example, 1234567 gives
     * "1,234,567 FE" under Locale.US and "1.234.567 FE" under pt-BR.
     */
    public static String formatEnergyExact(BigInteger amount, Locale locale) {
        if (amount == null || amount.signum() == 0) {
            return "0 FE";
        }

        boolean negative = amount.signum() < 0;
        BigInteger val = amount.abs();
        Locale resolvedLocale = resolveLocale(locale);

        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(resolvedLocale);
        DecimalFormat df = new DecimalFormat("#,##0", symbols);

        String formatted = df.format(val) + " FE";
        return negative ? "-" + formatted : formatted;
    }

    public static String formatEnergySmart(long amount) {
        return formatEnergySmart(BigInteger.valueOf(amount), isShiftKeyDown(), getActiveLocale());
    }

    public static String formatEnergySmart(long amount, Locale locale) {
        return formatEnergySmart(BigInteger.valueOf(amount), isShiftKeyDown(), locale);
    }

    public static String formatEnergySmart(long amount, boolean shift) {
        return formatEnergySmart(BigInteger.valueOf(amount), shift, getActiveLocale());
    }

    public static String formatEnergySmart(long amount, boolean shift, Locale locale) {
        return formatEnergySmart(BigInteger.valueOf(amount), shift, locale);
    }

    public static String formatEnergySmart(BigInteger amount) {
        return formatEnergySmart(amount, isShiftKeyDown(), getActiveLocale());
    }

    public static String formatEnergySmart(BigInteger amount, Locale locale) {
        return formatEnergySmart(amount, isShiftKeyDown(), locale);
    }

    public static String formatEnergySmart(BigInteger amount, boolean shift) {
        return formatEnergySmart(amount, shift, getActiveLocale());
    }

    /**
     * Shift selects the exact form and otherwise the abbreviated one. The overloads without a
     * shift argument read the key state at the moment of the call.
     */
    public static String formatEnergySmart(BigInteger amount, boolean shift, Locale locale) {
        return shift ? formatEnergyExact(amount, locale) : formatEnergy(amount, locale);
    }

    public static String formatEnergyRate(long rate) {
        return formatEnergyRate(BigInteger.valueOf(rate), getActiveLocale());
    }

    public static String formatEnergyRate(long rate, Locale locale) {
        return formatEnergyRate(BigInteger.valueOf(rate), locale);
    }

    public static String formatEnergyRate(BigInteger rate) {
        return formatEnergyRate(rate, getActiveLocale());
    }

    /**
     * Appends a per-tick suffix to the abbreviated amount.
     */
    public static String formatEnergyRate(BigInteger rate, Locale locale) {
        return formatEnergy(rate, locale) + "/t";
    }

    public static String formatEnergyCapacity(long stored, long capacity) {
        return formatEnergyCapacity(BigInteger.valueOf(stored), BigInteger.valueOf(capacity), getActiveLocale());
    }

    public static String formatEnergyCapacity(long stored, long capacity, Locale locale) {
        return formatEnergyCapacity(BigInteger.valueOf(stored), BigInteger.valueOf(capacity), locale);
    }

    public static String formatEnergyCapacity(BigInteger stored, BigInteger capacity) {
        return formatEnergyCapacity(stored, capacity, getActiveLocale());
    }

    /**
     * Both sides are abbreviated separately, so they can show different units, for example "500
     * kFE / 2 MFE".
     */
    public static String formatEnergyCapacity(BigInteger stored, BigInteger capacity, Locale locale) {
        return formatEnergy(stored, locale) + " / " + formatEnergy(capacity, locale);
    }
}
