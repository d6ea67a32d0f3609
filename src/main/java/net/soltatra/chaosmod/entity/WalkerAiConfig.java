/*
 * Builds a Forge config spec that holds one global frenzy speed bonus and five named sections.
 * Each section has reaction, claw combo, follow-up, adaptation and recovery values. A profile for
 * a tier bundles one section's values, chosen by the group index that GuardianAiConfig.group
 * returns.
 */
package net.soltatra.chaosmod.entity;

import net.minecraftforge.common.ForgeConfigSpec;

public final class WalkerAiConfig {
    public record Profile(int group, int reaction, int clawHits, int followups, double adaptation, double recoveryScale) {}
    public static final ForgeConfigSpec SPEC;
    private static final ForgeConfigSpec.IntValue[] REACTION = new ForgeConfigSpec.IntValue[5];
    private static final ForgeConfigSpec.IntValue[] CLAWS = new ForgeConfigSpec.IntValue[5];
    private static final ForgeConfigSpec.IntValue[] CHAINS = new ForgeConfigSpec.IntValue[5];
    private static final ForgeConfigSpec.DoubleValue[] ADAPT = new ForgeConfigSpec.DoubleValue[5];
    private static final ForgeConfigSpec.DoubleValue[] RECOVERY = new ForgeConfigSpec.DoubleValue[5];
    public static final ForgeConfigSpec.DoubleValue FRENZY_SPEED;
    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        FRENZY_SPEED = b.defineInRange("frenzy_speed_bonus", 0.15D, 0.0D, 0.30D);
        String[] groups = {"base_unstable_stable_void_stellar", "intermediate_duality", "advanced_darklight_nova", "elite_zenith", "ultimate_chaos"};
        for (int i = 0; i < 5; i++) {
            b.push(groups[i]);
            // Default reaction time falls from 12 ticks in group 0 to 6 in group 4, and config
            // values are bounded to 6..30.
            REACTION[i] = b.defineInRange("reaction_ticks", new int[]{12, 10, 8, 7, 6}[i], 6, 30);
            CLAWS[i] = b.defineInRange("claw_combo_hits", i == 0 ? 2 : 3, 1, 3);
            // The upper bounds depend on the group: group 0 allows no follow-ups, and groups 0 and
            // 1 allow no adaptation. Those values are therefore pinned at 0, while groups 2 to 4
            // default to adaptation 0.4, 0.5 and 0.6.
            CHAINS[i] = b.defineInRange("special_followups", i == 0 ? 0 : i < 3 ? 1 : 2, 0, i == 0 ? 0 : 2);
            ADAPT[i] = b.defineInRange("adaptation", i < 2 ? 0.0D : 0.20D + i * 0.10D, 0.0D, i < 2 ? 0.0D : 1.0D);
            // Recovery defaults step down by 0.05 per group, from 1.0 to 0.80.
            RECOVERY[i] = b.defineInRange("recovery_scale", 1.0D - i * 0.05D, 0.80D, 1.50D);
            b.pop();
        }
        SPEC = b.build();
    }
    public static Profile profile(int tier) {
        // The group is used directly as an index into the five-element arrays.
        int g = GuardianAiConfig.group(tier);
        return new Profile(g, REACTION[g].get(), CLAWS[g].get(), CHAINS[g].get(), ADAPT[g].get(), RECOVERY[g].get());
    }
    private WalkerAiConfig() {}
}
