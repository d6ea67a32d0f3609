/*
 * Derives tiered mob stats so fights last set numbers of hits. target supplies per-mob hit
 * budgets; health scales a budget by the tier's sword hit after the mob's armor; damage bisects
 * for the raw attack that, run through referenceDamage's tier armor, penetration, damage cut and
 * resistance, removes 20 health in lethalHits blows. Tiers match on the profile's name, so an
 * unlisted name falls to each switch's default.
 */
package net.soltatra.chaosmod.entity.tier;

import net.soltatra.chaosmod.entity.ChaosCreeper;
import net.soltatra.chaosmod.entity.ChaosSkeleton;
import net.soltatra.chaosmod.entity.ChaosSpider;
import net.soltatra.chaosmod.entity.ChaosZombie;
import net.soltatra.chaosmod.entity.RealityAnchor;
import net.soltatra.chaosmod.entity.RiftWalker;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;

public final class TierCombatBalance {
    private TierCombatBalance() {
    }

    /**
     * endurance is the number of reference sword hits health builds in, and lethalHits the number
     * of mob hits that must add up to 20 health.
     */
    public record Target(double endurance, double lethalHits, double vanillaAttack) {
    }

    /**
     * The mod's own classes are tested first and the first instanceof match wins; other mobs match
     * on registry path alone, ignoring namespace, and anything unlisted yields null, which callers
     * must check.
     */
    public static Target target(Mob mob) {
        if (mob instanceof RiftWalker) return new Target(39.0, 2.7, 3.0);
        if (mob instanceof RealityAnchor) return new Target(45.0, 3.0, 4.0);
        if (mob instanceof ChaosZombie) return new Target(35.0, 3.0, 3.0);
        if (mob instanceof ChaosSkeleton) return new Target(22.0, 2.5, 4.0);
        if (mob instanceof ChaosCreeper) return new Target(30.0, 1.0, 49.0);
        if (mob instanceof ChaosSpider) return new Target(25.0, 4.5, 2.0);
        return switch (ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_()).m_135815_()) {
            case "zombie" -> new Target(35.0, 3.0, 3.0);
            case "husk" -> new Target(40.0, 3.0, 3.0);
            case "drowned" -> new Target(30.0, 3.0, 3.0);
            case "skeleton" -> new Target(22.0, 2.5, 4.0);
            case "stray" -> new Target(23.0, 2.5, 4.0);
            case "wither_skeleton" -> new Target(35.0, 2.5, 4.0);
            case "creeper" -> new Target(30.0, 1.0, 49.0);
            case "spider" -> new Target(25.0, 4.5, 2.0);
            case "cave_spider" -> new Target(18.0, 3.5, 2.0);
            case "witch" -> new Target(22.0, 3.0, 6.0);
            case "slime" -> new Target(25.0, 4.5, 4.0);
            case "magma_cube" -> new Target(30.0, 3.5, 6.0);
            case "blaze" -> new Target(30.0, 2.5, 5.0);
            case "ghast" -> new Target(18.0, 1.5, 6.0);
            case "phantom" -> new Target(18.0, 3.5, 6.0);
            case "silverfish" -> new Target(10.0, 5.5, 1.0);
            case "endermite" -> new Target(12.0, 4.5, 2.0);
            case "guardian" -> new Target(30.0, 2.5, 6.0);
            case "elder_guardian" -> new Target(58.0, 1.5, 8.0);
            case "shulker" -> new Target(35.0, 3.5, 4.0);
            case "pillager" -> new Target(25.0, 2.5, 4.0);
            case "vindicator" -> new Target(35.0, 2.0, 12.0);
            case "evoker" -> new Target(25.0, 2.5, 6.0);
            case "vex" -> new Target(15.0, 3.5, 4.0);
            case "ravager" -> new Target(58.0, 1.5, 12.0);
            case "piglin_brute" -> new Target(40.0, 2.0, 7.0);
            case "zombified_piglin" -> new Target(30.0, 3.0, 5.0);
            case "hoglin" -> new Target(40.0, 2.5, 6.0);
            case "zoglin" -> new Target(45.0, 2.0, 6.0);
            case "piglin" -> new Target(30.0, 3.0, 5.0);
            case "warden" -> new Target(120.0, 1.0, 30.0);
            default -> null;
        };
    }

    public static float sword(String tier) {
        return switch (tier) {
            case "duality" -> 16.0F;
            case "darklight" -> 31.0F;
            case "nova" -> 63.0F;
            case "zenith" -> 95.0F;
            case "chaos" -> 162.0F;
            default -> 9.0F;
        };
    }

    public static double health(Mob mob, TierMobRules.Profile profile, Target target) {
        // Reference sword hit after the mob's own armor and toughness; with zero armor it is the
        // full sword value, so a nova mob with endurance 35 gets 35 × 63 = 2205 health.
        float hit = CombatRules.m_19272_(sword(profile.name()), mob.m_21230_(), (float) mob.m_21133_(Attributes.f_22285_));
        // Duality and chaos health is cut to 85% and zenith and chaos health divided by 1.12, so
        // chaos ends near 0.76 of the base.
        double phases = profile.name().equals("duality") || profile.name().equals("chaos") ? 0.85 : 1.0;
        double regen = profile.name().equals("zenith") || profile.name().equals("chaos") ? 1.12 : 1.0;
        return target.endurance() * hit * phases / regen;
    }

    /**
     * Multiplier on incoming raw damage before armor; chaos keeps 5%, and unlisted tiers take full
     * damage.
     */
    public static float reduction(String tier) {
        return switch (tier) {
            case "darklight" -> 0.8F;
            case "nova" -> 0.6F;
            case "zenith" -> 0.4F;
            case "chaos" -> 0.05F;
            default -> 1.0F;
        };
    }

    public static float referenceDamage(float raw, TierMobRules.Profile profile) {
        // Tier reference armor, scaled below by the profile's penetration fraction, so penetration
        // 1 removes it entirely.
        float armor = switch (profile.name()) {
            case "duality" -> 27.0F;
            case "darklight", "nova", "zenith", "chaos" ->
                    30.0F;
            default -> 20.0F;
        };
        float toughness = switch (profile.name()) {
            case "unstable", "stable", "void", "stellar" -> 12.0F;
            default -> 20.0F;
        };
        float resistance = profile.name().equals("chaos") || profile.name().equals("zenith") ? 0.8F : 1.0F;
        // Example: a stable profile with no penetration and raw 10 keeps 10 after reduction, faces
        // armor 20 and toughness 12, and comes out as 10 × (1 − 18/25) = 2.8.
        return CombatRules.m_19272_(raw * reduction(profile.name()), armor * (float) (1.0 - profile.penetration()), toughness) *
                resistance;
    }

    public static double damage(TierMobRules.Profile profile, Target target) {
        return damage(profile, target, false, false);
    }

    public static double damage(TierMobRules.Profile profile, Target target, boolean bypassArmor, boolean bypassResistance) {
        // The 0.001 nudge lets lethalHits hits reach 20 rather than fall just short; lethalHits 3
        // aims for about 6.668 per hit.
        float desired = (float) (20.0 / target.lethalHits() + 0.001);
        float low = 0.0F;
        float high = 2048.0F;
        // Bisect for the raw damage that ends up dealing the desired amount after the tier's defences.
        for (int i = 0; i < 24; i++) {
            float mid = (low + high) / 2.0F;
            // The bypass path skips armor and applies only the tier's cut and, unless
            // bypassResistance, the 0.8 resistance: chaos then deals 0.04 × raw, so lethalHits 3
            // needs about 167.
            float dealt = bypassArmor ? mid * reduction(profile.name()) *
                    (profile.name().equals("chaos") || profile.name().equals("zenith") ? (bypassResistance ? 1.0F : 0.8F) : 1.0F) :
                    referenceDamage(mid, profile);
            // Relies on dealt rising with raw damage; 24 halvings narrow the range to about
            // 0.00012, and a target out of reach ends just under 2048.
            if (dealt < desired) low = mid;
            else high = mid;
        }
        return (low + high) / 2.0;
    }
}
