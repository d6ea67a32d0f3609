/*
 * Picks a rift's affinity tier by weighted roll and maps a tier, clamped to 0 through 8, to its
 * material name and colour.
 */
package net.soltatra.chaosmod.world.rift;

import net.soltatra.chaosmod.block.RealityMaterials;
import net.minecraft.util.RandomSource;

import org.joml.Vector3f;

/** Affinity selection. Chaos (tier 8) is only rolled when unlocked. */
public final class RiftAffinity {
    private static final int[] NATURAL = {0, 2, 3, 4, 5, 6, 7};
    /**
     * Paired with NATURAL by index and summing to 10000, so a roll below 10000 always lands on an
     * entry. Tier 1 is absent and is never rolled naturally.
     */
    private static final int[] WEIGHTS = {6500, 1700, 1100, 450, 180, 60, 10};

    public static int natural(RandomSource random) { return natural(random, false); }

    public static int natural(RandomSource random, boolean chaosUnlocked) {
        // Chaos takes 2 rolls in 10002 before the ordinary roll. For example, roll 8300 minus 6500
        // and 1700 leaves 100, and minus 1100 goes negative, giving tier 3.
        if (chaosUnlocked && random.m_188503_(10002) < 2) return 8;
        int roll = random.m_188503_(10000);
        for (int i = 0; i < NATURAL.length; i++) {
            roll -= WEIGHTS[i];
            if (roll < 0) return NATURAL[i];
        }
        return 0;
    }

    public static int clamp(int tier) { return Math.max(0, Math.min(8, tier)); }
    public static String name(int tier) { return RealityMaterials.TIERS[clamp(tier)]; }

    public static int color(int tier) {
        // Tier 4 has a fixed colour. Other tiers use the first material of their tier in ALL, at
        // index tier times the number of kinds.
        return clamp(tier) == 4 ? 0x4e00d4
                : RealityMaterials.ALL.get(clamp(tier) * RealityMaterials.KINDS.length).color(1);
    }

    public static Vector3f rgb(int tier) {
        int rgb = color(tier);
        return new Vector3f(((rgb >> 16) & 255) / 255f, ((rgb >> 8) & 255) / 255f, (rgb & 255) / 255f);
    }
}
