/*
 * Keeps each player's augment levels and expansion count in a nested compound inside the player's
 * persistent data and turns them into capped bonus values. Reads clamp stored numbers, so
 * out-of-range data never yields more than 25 levels or 3 expansions. Other code calls bonus,
 * cooldown and modifier and does not read the compound directly.
 */
package net.soltatra.chaosmod.augmentation;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public final class AugmentData {
    public static final String KEY = "ChaosAugmentations";
    /**
     * Creates the "PlayerPersisted" compound and the augment compound inside it when absent, so
     * callers always receive a writable compound, even for a new player.
     */
    public static CompoundTag data(Player p) { CompoundTag r = p.getPersistentData(); if (!r.m_128441_("PlayerPersisted")) r.m_128365_("PlayerPersisted", new CompoundTag()); CompoundTag per = r.m_128469_("PlayerPersisted"); if (!per.m_128441_(KEY)) per.m_128365_(KEY, new CompoundTag()); return per.m_128469_(KEY); }
    public static int level(Player p, Augment a) { return Math.max(0, Math.min(25, data(p).m_128451_(a.key()))); }
    public static int expansion(Player p) { return Math.max(0, Math.min(3, data(p).m_128451_("expansion"))); }
    /**
     * Allows 10 levels with no expansion, rising by 5 per expansion up to 25 at expansion 3.
     */
    public static int limit(Player p) { return 10 + expansion(p) * 5; }
    /**
     * Every augment except AMPLIFICATION is scaled by 1 plus the amplification bonus, capped at
     * 0.25. For example, MELEE at level 10 with step .05 gives .5, times 1.25 = .625, then held
     * under its cap of 10.
     */
    public static double bonus(Player p, Augment a) { double b = level(p, a) * AugmentConfig.step(a); if (a != Augment.AMPLIFICATION) b *= 1D + Math.min(.25D, level(p, Augment.AMPLIFICATION) * AugmentConfig.step(Augment.AMPLIFICATION)); return Math.min(cap(a), b); }
    public static double cap(Augment a) { switch (a) { case CRIT_CHANCE: return .75D; case CRIT_DAMAGE: return 3D; case HEALTH: return 200D; case ABSORPTION: return .5D; case ARMOR: return 30D; case REACH: return 12D; case KNOCKBACK: return 1D; case PICKUP: case HUNGER: return 32D; case RESISTANCE: case PROJECTILE_RESISTANCE: case EXPLOSION_RESISTANCE: case PENETRATION: return .75D; case AREA_DAMAGE: return .5D; case COOLDOWN: return .5D; case LIFESTEAL: case DODGE: case AMPLIFICATION: return .25D; default: return 10D; } }
    /**
     * Shortens a tick count by the COOLDOWN bonus, rounding up and never going below 1: 100 ticks
     * at .5 gives 50.
     */
    public static int cooldown(Player p, int ticks) { return Math.max(1, (int) Math.ceil(ticks * (1D - bonus(p, Augment.COOLDOWN)))); }
    /**
     * The UUID is derived by hashing a fixed string per augment, so each augment always maps to
     * the same id and its attribute modifier can be found again and replaced.
     */
    public static UUID modifier(Augment a) { return UUID.nameUUIDFromBytes(("chaosmod:augmentation:" + a.key()).getBytes(StandardCharsets.UTF_8)); }
}
