/*
 * Picks the walker's next attack by scoring every action against a Context snapshot, while keeping
 * per-action ready ticks, last-use ticks and pass-over counts. choose calls score, and score calls
 * eligible. used must then be called for the chosen action so its cooldown and repetition penalty
 * take effect. Only the remaining cooldowns are persisted, as ticks left.
 */
package net.soltatra.chaosmod.entity;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;

final class WalkerAttackSelector {
    record Context(double distance, double height, boolean visible, boolean clear,
                   int nearby, boolean frenzy, WalkerAiConfig.Profile profile,
                   WalkerTargetTracker tracker, WalkerCombatMemory memory, WalkerAttack combo) {}

    private final int[] ready = new int[WalkerAttack.values().length];
    private final int[] last = new int[WalkerAttack.values().length];
    private final int[] skipped = new int[WalkerAttack.values().length];
    /**
     * last starts at -10000, so no action carries a repetition penalty at first.
     */
    WalkerAttackSelector() { Arrays.fill(last, -10000); }

    static boolean unlocked(WalkerAttack a, int group) {
        // Ordinals 7 and above (PARRY, CRIPPLE and DODGE) need group 1 or higher.
        return a != WalkerAttack.NONE && (a.ordinal() < 7 || group >= 1);
    }
    boolean eligible(WalkerAttack a, Context c, int now) {
        if (!unlocked(a, c.profile.group()) || !c.visible || now < ready[a.ordinal()] || Math.abs(c.height) > 2.5) return false;
        return switch (a) {
            case CLAW, HEAVY, CRIPPLE -> c.distance <= a.reach;
            case SWEEP -> c.distance <= 3.5;
            case LEAP -> c.distance >= 4 && c.distance <= 9 && c.clear;
            case RUSH -> c.distance >= 6 && c.distance <= 12 && c.clear;
            // STEP normally needs at least 3 blocks of distance. Groups 2 and above may also use
            // it closer in when observed pressure exceeds 0.3.
            case STEP -> c.distance <= 10 && (c.distance >= 3 || c.profile.group() >= 2 && c.memory.observed.pressure() > .3);
            case PARRY, DODGE -> c.distance <= 5;
            default -> false;
        };
    }
    double score(WalkerAttack a, Context c, int now) {
        if (!eligible(a, c, now)) return Double.NEGATIVE_INFINITY;
        double adapt = c.profile.adaptation(), pressure = c.memory.observed.pressure(), retreat = c.tracker.retreat();
        double base = switch (a) {
            case CLAW -> 40 - c.distance * 2;
            case HEAVY -> 19;
            case CRIPPLE -> 23 + adapt * retreat * 8;
            case SWEEP -> 18 + Math.min(3, c.nearby) * 5 + adapt * c.memory.observed.melee() * 15;
            case LEAP -> 30 - Math.abs(c.distance - 6) * 3 + adapt * retreat * 10;
            case RUSH -> 29 - Math.abs(c.distance - 9) * 2 + adapt * retreat * 10;
            case STEP -> 20 + adapt * (c.memory.misses() * 12 + c.memory.observed.pressure() * 20 + Math.abs(c.memory.observed.dodge()) * 12);
            case PARRY -> 9 + adapt * (pressure * 32 + c.memory.observed.ranged() * 12);
            case DODGE -> 8 + adapt * pressure * 35;
            default -> 0;
        };
        if (c.frenzy) base = (a == WalkerAttack.PARRY || a == WalkerAttack.DODGE) ? base * 0.35 : base + (a == WalkerAttack.CLAW ? 12 : 5);
        if (c.combo == a) base += 28;
        // Penalize attacks used recently; reward ones passed over repeatedly.
        double repetition = Math.max(0, 1 - (now - last[a.ordinal()]) / 180.0);
        return base - repetition * 18 + Math.min(12, skipped[a.ordinal()] * 2);
    }
    WalkerAttack choose(Context c, int now, RandomSource r) {
        WalkerAttack best = WalkerAttack.NONE; double score = Double.NEGATIVE_INFINITY;
        for (WalkerAttack a : WalkerAttack.values()) {
            double s = score(a, c, now);
            // Up to 3 random points break near-ties. NONE always scores negative infinity, so it
            // is returned only when no action is eligible.
            if (Double.isFinite(s) && (s += r.m_188500_() * 3) > score) { score = s; best = a; }
        }
        for (WalkerAttack a : WalkerAttack.values()) if (eligible(a, c, now))
            skipped[a.ordinal()] = a == best ? 0 : Math.min(6, skipped[a.ordinal()] + 1);
        return best;
    }
    void used(WalkerAttack a, int now, boolean frenzy) {
        // Frenzy cuts cooldowns by 15% except for STEP and PARRY, with a floor of 24 ticks. For
        // example, CLAW's 28 becomes 23 and is then raised to 24.
        ready[a.ordinal()] = now + Math.max(24, (int) (a.cooldown * (frenzy && a != WalkerAttack.STEP && a != WalkerAttack.PARRY ? 0.85 : 1)));
        last[a.ordinal()] = now;
    }
    void save(CompoundTag tag, int now) {
        // Cooldowns are written as ticks remaining relative to now, floored at 0.
        int[] v = new int[ready.length]; for (int i = 0; i < v.length; i++) v[i] = Math.max(0, ready[i] - now);
        tag.m_128385_("WalkerCooldowns", v);
    }
    void load(CompoundTag tag) {
        Arrays.fill(ready, 0); Arrays.fill(last, -10000); Arrays.fill(skipped, 0);
        int[] v = tag.m_128465_("WalkerCooldowns");
        // Loaded values are clamped to 0..600 and placed directly into ready, while last and
        // skipped are reset.
        for (int i = 0; i < Math.min(v.length, ready.length); i++) ready[i] = Math.max(0, Math.min(600, v[i]));
    }
}
