/*
 * Builds the augmentation config and derives the core and energy costs of augment and expansion
 * levels. The static block must run before step or energy is called, since those read the config
 * values it registers. Augment levels are checked to lie in 1 to 25 and expansion levels in 1 to
 * 3.
 */
package net.soltatra.chaosmod.augmentation;

import java.util.EnumMap;

import net.minecraftforge.common.ForgeConfigSpec;

public final class AugmentConfig {
    public static final ForgeConfigSpec SPEC;
    private static final EnumMap<Augment, ForgeConfigSpec.DoubleValue> VALUES = new EnumMap<>(Augment.class);
    public static final ForgeConfigSpec.IntValue BASE_FE;
    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder(); b.push("augmentations");
        // Each augment gets a "<key>_per_level" entry defaulting to its initial step, bounded
        // above by ten times that step but never below 10, so HEALTH (2) allows up to 20 and every
        // other augment up to 10.
        for (Augment a : Augment.values()) VALUES.put(a, b.defineInRange(a.key() + "_per_level", a.initial, 0D, Math.max(10D, a.initial * 10D)));
        BASE_FE = b.comment("FE cost = base * 2^tier * desiredLevel^2; capped to machine capacity.").defineInRange("base_fe_cost", 10_000, 1, 1_000_000); b.pop();
        SPEC = b.build();
    }
    public static double step(Augment a) { return VALUES.get(a).get(); }
    private static void requireLevel(int level) { if (level < 1 || level > 25) throw new IllegalArgumentException("Invalid augmentation level"); }
    /**
     * Level 10 costs (10+2)/3 = 4 cores; level 11 costs 4 + 3/3 = 5; level 25 costs 4 + 17/3 = 9.
     */
    public static int cores(int desired) { requireLevel(desired); return desired <= 10 ? (desired + 2) / 3 : 4 + (desired - 10 + 2) / 3; }
    /**
     * The product is formed in long so it cannot overflow before the clamp, then clamped so the
     * int cast fits: base 10,000, tier 8 (256) and level 25 (625) give 1.6e9; a base of 1,000,000
     * would give 1.6e11 and is cut to 2e9.
     */
    public static int energy(Augment a, int desired) { requireLevel(desired); long cost = (long) BASE_FE.get() * (1L << a.tier) * desired * desired; return (int) Math.min(2_000_000_000L, cost); }
    /**
     * Doubles per level: 8, 16 and 32 cores.
     */
    public static int expansionCores(int desired) { if (desired < 1 || desired > 3) throw new IllegalArgumentException("Invalid expansion level"); return 4 << desired; }
    public static int expansionEnergy(int desired) { switch (desired) { case 1: return 250_000_000; case 2: return 1_000_000_000; case 3: return 1_750_000_000; default: throw new IllegalArgumentException("Invalid expansion level"); } }
}
