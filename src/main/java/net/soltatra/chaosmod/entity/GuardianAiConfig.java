/*
 * Defines a Forge config spec with global guardian tuning values and five per-group sections, and
 * turns a tier into a Profile snapshot of its group's current values. The static initializer fills
 * every array slot before SPEC is built. group maps tiers onto those slot indices, and profile
 * reads the slots. launchVelocity inverts a per-tick ascent model to find the upward speed that
 * reaches a given height.
 */
package net.soltatra.chaosmod.entity;

import net.minecraftforge.common.ForgeConfigSpec;

public final class GuardianAiConfig {

    /**
     * Holds the seven values read in one profile call. Record equality compares every component,
     * so tiers in the same group give equal profiles while the config is unchanged.
     */
    public record Profile(
            int group,
            int reactionTicks,
            int recoveryTicks,
            int comboLinks,
            double adaptation,
            double idealRange,
            double cooldownScale) {
    }

    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.IntValue LEASH;
    public static final ForgeConfigSpec.IntValue MEMORY_TICKS;
    public static final ForgeConfigSpec.IntValue PLATE_RECOVERY;
    public static final ForgeConfigSpec.DoubleValue SLAM_HEIGHT;
    public static final ForgeConfigSpec.DoubleValue DAMAGE_MULTIPLIER;
    /**
     * Each array is indexed by group number 0 to 4, so its length must match the groups array and
     * the loop bound in the static block.
     */
    private static final ForgeConfigSpec.IntValue[] REACTION = new ForgeConfigSpec.IntValue[5];
    private static final ForgeConfigSpec.IntValue[] RECOVERY = new ForgeConfigSpec.IntValue[5];
    private static final ForgeConfigSpec.IntValue[] COMBOS = new ForgeConfigSpec.IntValue[5];
    private static final ForgeConfigSpec.DoubleValue[] ADAPTATION = new ForgeConfigSpec.DoubleValue[5];
    private static final ForgeConfigSpec.DoubleValue[] RANGE = new ForgeConfigSpec.DoubleValue[5];
    private static final ForgeConfigSpec.DoubleValue[] COOLDOWN = new ForgeConfigSpec.DoubleValue[5];

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        DAMAGE_MULTIPLIER = b.defineInRange("damage_relative_to_walker", 3.5, 1.5, 8.0);
        LEASH = b.comment("Maximum distance from the original breach. Does not force-load chunks.")
                .defineInRange("pursuit_radius", 80, 24, 160);
        MEMORY_TICKS = b.defineInRange("unseen_target_memory_ticks", 160, 40, 400);
        PLATE_RECOVERY = b.defineInRange("disabled_plate_recovery_ticks", 160, 40, 600);
        SLAM_HEIGHT = b.comment("Approximate launch height in open air at normal player gravity.")
                .defineInRange("fracture_slam_height", 10.0, 2.0, 20.0);
        // Each name becomes a pushed config section, and its index here is the group number that
        // group returns.
        String[] groups = {
                "base_unstable_stable_void_stellar",
                "intermediate_duality",
                "advanced_darklight_nova",
                "elite_zenith",
                "ultimate_chaos"
        };
        int[] reactions = {20, 16, 12, 10, 8};
        int[] recoveries = {44, 36, 30, 26, 24};
        int[] combos = {0, 1, 2, 2, 3};
        double[] adaptations = {0.0, 0.15, 0.35, 0.55, 0.7};
        for (int i = 0; i < 5; i++) {
            b.push(groups[i]);
            REACTION[i] = b.defineInRange("decision_interval_ticks", reactions[i], 6, 40);
            RECOVERY[i] = b.defineInRange("recovery_ticks", recoveries[i], 20, 100);
            // Group 0 gets an upper bound of zero for followups and adaptation, so no config edit
            // can give the base group either one.
            COMBOS[i] = b.defineInRange("maximum_combo_followups", combos[i], 0, i == 0 ? 0 : 3);
            ADAPTATION[i] = b.defineInRange("adaptation_weight", adaptations[i], 0.0, i == 0 ? 0.0 : 1.0);
            // Defaults step with the group: ideal distance goes 8.0, 8.5 up to 10.0, and cooldown
            // scale goes 1.0, 0.94 down to 0.76 for group 4.
            RANGE[i] = b.defineInRange("ideal_distance", 8.0 + i * 0.5, 5.0, 14.0);
            COOLDOWN[i] = b.defineInRange("ability_cooldown_scale", 1.0 - i * 0.06, 0.65, 2.0);
            b.pop();
        }
        SPEC = b.build();
    }

    public static int group(int tier) {
        // Tiers up to 3, negatives included, share group 0. Tier 4 is group 1, tiers 5 and 6 are
        // group 2, tier 7 is group 3, and 8 or higher is group 4.
        return tier <= 3 ? 0 : tier == 4 ? 1 : tier <= 6 ? 2 : tier == 7 ? 3 : 4;
    }

    public static Profile profile(int tier) {
        int g = group(tier);
        return new Profile(g, REACTION[g].get(), RECOVERY[g].get(), COMBOS[g].get(),
                ADAPTATION[g].get(), RANGE[g].get(), COOLDOWN[g].get());
    }

    /**
     * Bisects the starting speed between 0 and 3 over 32 rounds; height grows with speed, so a
     * short ascent raises the lower bound. Each tick adds the speed, then subtracts 0.08 and
     * multiplies by 0.98, for at most 100 ticks. At 1.35 the sum passes 10, so the default 10
     * gives about 1.34. Heights beyond what 3.0 reaches return about 3.0, and heights of zero or
     * less return about 0.
     */
    public static double launchVelocity(double height) {
        double low = 0.0;
        double high = 3.0;
        for (int i = 0; i < 32; i++) {
            double v = (low + high) / 2.0;
            double y = 0.0;
            double speed = v;
            for (int t = 0; t < 100 && speed > 0.0; t++) {
                y += speed;
                speed = (speed - 0.08D) * 0.98D;
            }
            if (y < height) low = v;
            else high = v;
        }
        return (low + high) / 2.0;
    }

    private GuardianAiConfig() {
    }
}
