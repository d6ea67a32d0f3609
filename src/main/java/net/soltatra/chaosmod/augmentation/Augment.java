/*
 * Lists the augments, each with a tier from 0 to 8 and a default per-level step, three per tier.
 * The lower-case constant name serves as both the config key stem and the suffix of the
 * translation key, so renaming a constant changes both and orphans saved player levels.
 */
package net.soltatra.chaosmod.augmentation;

import java.util.Locale;

public enum Augment {
    ATTACK_SPEED(0, .05D), CRIT_CHANCE(0, .02D), CRIT_DAMAGE(0, .1D),
    HEALTH(1, 2D), ARMOR(1, 1D), KNOCKBACK(1, .05D),
    MOVE_SPEED(2, .05D), JUMP(2, .05D), PICKUP(2, 2D),
    REGEN(3, .25D), ABSORPTION(3, .02D), HUNGER(3, 1D),
    RESISTANCE(4, .02D), PROJECTILE_RESISTANCE(4, .03D), EXPLOSION_RESISTANCE(4, .03D),
    MELEE(5, .05D), PENETRATION(5, .03D), LIFESTEAL(5, .01D),
    MINING(6, .05D), TOOL_EFFICIENCY(6, .05D), AREA_DAMAGE(6, .02D),
    REACH(7, .5D), COOLDOWN(7, .02D), FLIGHT(7, .05D),
    AMPLIFICATION(8, .01D), DODGE(8, .01D), ENERGY_REGEN(8, .05D);

    public final int tier; public final double initial;
    Augment(int tier, double initial) { this.tier = tier; this.initial = initial; }
    public String key() { return name().toLowerCase(Locale.ROOT); }
    public String translation() { return "augmentation.chaosmod." + key(); }
}
