/*
 * Holds the per-tier stat profiles and the rules for which mobs may carry a tier, and applies or
 * removes a tier's stats on a mob. apply looks up a profile by name and records the tier in
 * persistent data and as one entity tag. It rescales attributes from the mob's default attributes
 * only when the recorded profile, version or entity type differs, keeping the mob's current health
 * fraction. removeEndermanTier reverses this for endermen. Both send a MobTierS2CPacket to
 * tracking players when not running on the client side.
 */
package net.soltatra.chaosmod.entity.tier;

import java.util.Set;

import net.soltatra.chaosmod.entity.ChaosCreeper;
import net.soltatra.chaosmod.entity.ChaosSkeleton;
import net.soltatra.chaosmod.entity.ChaosSpider;
import net.soltatra.chaosmod.entity.ChaosZombie;
import net.soltatra.chaosmod.entity.DimensionalGuardian;
import net.soltatra.chaosmod.entity.RealityAnchor;
import net.soltatra.chaosmod.entity.RealityParasite;
import net.soltatra.chaosmod.entity.RealityWisp;
import net.soltatra.chaosmod.entity.RiftCreature;
import net.soltatra.chaosmod.entity.RiftWalker;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.MobTierS2CPacket;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraftforge.registries.ForgeRegistries;

public final class TierMobRules {
    private TierMobRules() {}

    /**
     * Health, damage and speed multiply the mob's default values and are then clamped by their
     * caps, while knockback acts as a minimum for its attribute.
     */
    public record Profile(String name, double health, double healthCap, double damage, double damageCap,
                          double speed, double speedCap, double penetration, double knockback) {}

    /**
     * Ordered from weakest to strongest, with every field rising at each step; for example, the
     * health multiplier goes from 7 for unstable to 650 for chaos.
     */
    public static final Profile[] PROFILES = {
            new Profile("unstable", 7, 500, 6, 24, 1.12, 0.55, 0.05, 0.25),
            new Profile("stable", 8, 600, 7, 28, 1.15, 0.58, 0.07, 0.3),
            new Profile("void", 10, 800, 8, 36, 1.20, 0.62, 0.1, 0.35),
            new Profile("stellar", 12, 1000, 9, 42, 1.25, 0.66, 0.13, 0.4),
            new Profile("duality", 18, 2500, 12, 60, 1.30, 0.70, 0.17, 0.45),
            new Profile("darklight", 32, 5000, 18, 90, 1.35, 0.75, 0.22, 0.5),
            new Profile("nova", 48, 8000, 28, 140, 1.42, 0.80, 0.27, 0.6),
            new Profile("zenith", 125, 20000, 40, 220, 1.50, 0.85, 0.33, 0.75),
            new Profile("chaos", 650, 100000, 70, 400, 1.65, 0.95, 0.4, 0.9)};

    public static Profile profile(String name) {
        // Exact-match linear scan, and any name not in PROFILES gives null, which apply treats as
        // an invalid tier.
        for (Profile profile : PROFILES) if (profile.name.equals(name)) return profile;
        return null;
    }

    public static Profile profile(LivingEntity entity) {
        // DimensionalGuardian never reports a profile, whatever tier its data holds.
        if (entity instanceof DimensionalGuardian) return null;
        return profile(entity.getPersistentData().m_128461_("ChaosModTier"));
    }

    public static boolean commandOnlyBoss(Mob mob) {
        return mob.m_6095_() == EntityType.f_20496_ || mob.m_6095_() == EntityType.f_20565_;
    }

    public static boolean eligible(Mob mob) {
        // Villager subclasses and endermen are always excluded; otherwise the type must be
        // registered and either in the minecraft namespace or one of the five listed mod classes.
        if (mob instanceof AbstractVillager || mob instanceof EnderMan) return false;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
        return id != null && (id.m_135827_().equals("minecraft") || mob instanceof ChaosZombie
                || mob instanceof ChaosSkeleton || mob instanceof ChaosCreeper || mob instanceof ChaosSpider
                || mob instanceof RiftCreature);
    }

    public static boolean progressionLoot(LivingEntity entity) {
        if (entity instanceof DimensionalGuardian) return false;
        return entity instanceof Enemy || entity instanceof RiftWalker
                || entity instanceof RealityParasite || entity instanceof RealityAnchor;
    }

    /**
     * Each of the four chaos variants maps to a fixed vanilla type, so its stats scale from that
     * type's defaults; any other mob uses its own type.
     */
    private static EntityType<? extends LivingEntity> baseType(Mob mob) {
        if (mob instanceof ChaosZombie) return EntityType.f_20501_;
        if (mob instanceof ChaosSkeleton) return EntityType.f_20524_;
        if (mob instanceof ChaosCreeper) return EntityType.f_20558_;
        if (mob instanceof ChaosSpider) return EntityType.f_20479_;
        return mob.m_6095_();
    }

    private static double base(Mob mob, Attribute attribute, double fallback) {
        AttributeSupplier supplier = DefaultAttributes.m_22297_(baseType(mob));
        // Returns the fallback when the type has no default attributes or lacks this attribute.
        return supplier != null && supplier.m_22258_(attribute) ? supplier.m_22253_(attribute) : fallback;
    }

    public static boolean apply(Mob mob, String tierName) {
        Profile profile = profile(tierName);
        if (profile == null || !eligible(mob)) return false;
        CompoundTag data = mob.getPersistentData();
        // A refresh is needed if the recorded profile, the stats version 4 or the entity type
        // string differs, so converting to another species forces a refresh even at the same tier.
        boolean refresh = !tierName.equals(data.m_128461_("TierStatsProfile"))
                || data.m_128451_("TierStatsVersion") != 4
                || !mob.m_6095_().toString().equals(data.m_128461_("TierStatsEntityType"));
        if (!tierName.equals(data.m_128461_("ChaosModTier"))) {
            data.m_128359_("ChaosModTier", tierName);
        }
        String marker = "chaosmod.tier." + tierName;
        // Removes any other tier marker before adding this one, so the mob carries at most one
        // chaosmod.tier tag.
        mob.m_19880_().removeIf(tag -> tag.startsWith("chaosmod.tier.") && !tag.equals(marker));
        if (!mob.m_19880_().contains(marker)) mob.m_20049_(marker);
        if (!data.m_128471_("ChaosModStatsApplied")) data.m_128379_("ChaosModStatsApplied", true);
        // Repeat calls with unchanged records stop here, leaving attributes and health as they
        // are.
        if (!refresh) return true;
        // Fraction of health to keep across the change in max health; a max health of zero counts
        // as full.
        float ratio = mob.m_21233_() > 0 ? mob.m_21223_() / mob.m_21233_() : 1f;
        // Example using the fallbacks at stable: health is 20*8 = 160 and damage is 2*7 = 14, both
        // under the caps of 600 and 28.
        double health = base(mob, Attributes.f_22276_, 20) * profile.health;
        double damage = base(mob, Attributes.f_22281_, 2) * profile.damage;
        if (mob instanceof RiftWalker || mob instanceof RealityAnchor) {
            // These two types ignore default attributes; at stable this gives health 20*8*0.85 =
            // 136 and damage 3*7*0.85 = 17.85.
            health = 20 * profile.health * 0.85; damage = 3 * profile.damage * 0.85;
        }
        var combat = TierCombatBalance.target(mob);
        // When TierCombatBalance returns a target, its health and damage replace the profile
        // values, and the caps become 300000 and 2048.
        if (combat != null) {
            health = TierCombatBalance.health(mob, profile, combat);
            damage = TierCombatBalance.damage(profile, combat);
        }
        if (mob instanceof RealityWisp) damage = 0;
        health = Math.min(combat == null ? profile.healthCap : 300000, health);
        // The attribute itself is clamped to 1024, so the full value is stored separately; chaos
        // on a base of 20 stores 13000 but applies 1024.
        data.m_128347_("TierEffectiveHealth", health);
        set(mob, Attributes.f_22276_, Math.min(1024, health));
        set(mob, Attributes.f_22281_, Math.min(combat == null ? profile.damageCap : 2048, damage));
        // With the 0.25 fallback at zenith, speed is 0.25*1.5 = 0.375, under the 0.85 cap;
        // RiftWalker instead starts from 0.33.
        double baseSpeed = mob instanceof RiftWalker ? 0.33 : base(mob, Attributes.f_22279_, 0.25);
        set(mob, Attributes.f_22279_, Math.min(profile.speedCap,
                baseSpeed * profile.speed));
        // This attribute is scaled only when the mob has it, and is capped at 1.2.
        if (mob.m_21051_(Attributes.f_22280_) != null) {
            set(mob, Attributes.f_22280_, Math.min(1.2,
                    base(mob, Attributes.f_22280_, 0.4) * profile.speed));
        }
        set(mob, Attributes.f_22278_, mob instanceof RealityAnchor ? 1.0
                : Math.max(base(mob, Attributes.f_22278_, 0), profile.knockback));
        // Stamping type, version and profile last means the next call with the same inputs skips
        // the refresh.
        data.m_128359_("TierStatsEntityType", mob.m_6095_().toString());
        data.m_128405_("TierStatsVersion", 4);
        data.m_128359_("TierStatsProfile", tierName);
        // Reapplies the earlier fraction to the new maximum; for example, a mob at half health
        // stays at half.
        mob.m_21153_(mob.m_21233_() * ratio);
        if (!mob.m_9236_().f_46443_) ModMessages.sendToTracking(
                new MobTierS2CPacket(mob), mob);
        return true;
    }

    /** Strips tier stats, data, tags and generated name from an enderman, restoring its default attributes. */
    public static void removeEndermanTier(Mob mob) {
        if (!(mob instanceof EnderMan) || !mob.getPersistentData().m_128441_("ChaosModTier")) return;
        CompoundTag data = mob.getPersistentData();
        // Taken before the defaults are restored, so health keeps the same proportion afterwards.
        float ratio = mob.m_21223_() / mob.m_21233_();
        for (Attribute attribute : new Attribute[]{Attributes.f_22276_, Attributes.f_22281_,
                Attributes.f_22279_, Attributes.f_22280_, Attributes.f_22278_}) {
            if (mob.m_21051_(attribute) != null) {
                set(mob, attribute, base(mob, attribute, mob.m_21051_(attribute).m_22115_()));
            }
        }
        mob.m_21153_(mob.m_21233_() * ratio);
        // Only names the tier system generated are cleared, so a name a player gave is kept.
        if (data.m_128471_("ChaosModGeneratedName")) {
            mob.m_6593_(null);
            mob.m_20340_(false);
        }
        // Copies are looped over so that removing keys does not alter the collection being
        // iterated; every key starting with Tier goes, including TierSpawnRolled, which is set
        // again below.
        for (String key : Set.copyOf(data.m_128431_())) {
            if (key.startsWith("Tier") || key.equals("ChaosModTier") || key.equals("ChaosModStatsApplied")
                    || key.equals("ChaosModGeneratedName")) data.m_128473_(key);
        }
        for (String tag : Set.copyOf(mob.m_19880_())) {
            if (tag.startsWith("chaosmod.tier.")) mob.m_20137_(tag);
        }
        // A remaining custom name whose style string begins with chaosmod:tier: keeps its text,
        // but that style value is cleared on a copy.
        if (mob.m_8077_() && mob.m_7770_().m_7383_().m_131189_() != null
                && mob.m_7770_().m_7383_().m_131189_().startsWith("chaosmod:tier:")) {
            mob.m_6593_(mob.m_7770_().m_6881_().m_130938_(style -> style.m_131138_(null)));
        }
        // The key sweep above removed this flag, so it is written back as true after the sweep.
        data.m_128379_("TierSpawnRolled", true);
        if (!mob.m_9236_().f_46443_) ModMessages.sendToTracking(
                new MobTierS2CPacket(mob), mob);
    }

    /**
     * Attributes the mob lacks are skipped without error.
     */
    private static void set(Mob mob, Attribute attribute, double value) {
        AttributeInstance instance = mob.m_21051_(attribute);
        if (instance != null) instance.m_22100_(value);
    }
}
