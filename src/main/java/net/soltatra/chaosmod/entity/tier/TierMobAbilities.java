/*
 * Gives tier-profiled mobs their combat abilities and lets players in a full set of ChaosArmorItem
 * block attacks from non-chaos sources. A mob's hit first passes through attack, which scales the
 * amount and adds armor penetration, and then through damage, which applies defensive cuts and
 * on-hit effects. Delayed effects are recorded as tick stamps and UUIDs in persistent entity data,
 * and tick carries them out later. Abilities are chosen by TierMobRules profile name. Follow-up
 * hits go through secondHit, which raises the shared secondaryDamage flag so those hits are
 * neither rescaled nor able to trigger abilities again.
 */
package net.soltatra.chaosmod.entity.tier;

import java.util.UUID;

import net.soltatra.chaosmod.entity.RealityAnchor;
import net.soltatra.chaosmod.entity.RealityWisp;
import net.soltatra.chaosmod.entity.RiftWalker;
import net.soltatra.chaosmod.item.custom.ChaosArmorItem;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chaosmod")
public final class TierMobAbilities {
    /**
     * A fixed UUID lets the same armor modifier be checked for, re-added and removed on later
     * ticks; the has/add checks keep it to at most one copy per entity.
     */
    private static final UUID CORROSION = UUID.fromString("06b269de-b60c-4b53-80be-e6d86e09c5f7");
    // Set while an ability deals its own follow-up damage, so that damage doesn't trigger abilities again
    private static boolean secondaryDamage;

    private TierMobAbilities() {}

    /**
     * A profile named "chaos" passes every skill check, so a chaos mob has all the abilities
     * tested in this class.
     */
    private static boolean has(TierMobRules.Profile profile, String skill) {
        return profile.name().equals(skill) || profile.name().equals("chaos");
    }

    private static long now(LivingEntity entity) {
        return entity.m_9236_().m_46467_();
    }

    /**
     * Cooldown gate stored as an absolute tick in the entity's persistent tag; each successful
     * call re-arms it. For example, at tick 1000 with 80 ticks the key becomes 1080, so calls fail
     * until tick 1080. Because a call consumes the cooldown, callers put it last in their &&
     * chains.
     */
    private static boolean ready(LivingEntity entity, String key, int ticks) {
        CompoundTag tag = entity.getPersistentData();
        long now = now(entity);
        if (tag.m_128454_(key) > now) return false;
        tag.m_128356_(key, now + ticks);
        return true;
    }

    // Finds the pre-armor damage that, after full armor, equals the damage against armor reduced by the pierce fraction
    public static float penetrate(float incoming, float armor, float toughness, double pierce) {
        // Zero or negative damage, armor or pierce leave the amount unchanged.
        if (incoming <= 0 || armor <= 0 || pierce <= 0) return incoming;
        // The goal is what the hit would deal if the target's armor were cut by the pierce
        // fraction, for example to 70% with pierce 0.3.
        float goal = CombatRules.m_19272_(incoming, armor*(float)(1-pierce), toughness);
        // The search is bounded to between the incoming amount and five times it, so the result
        // never exceeds five times incoming.
        float low = incoming, high = incoming*5;
        // Eighteen halvings shrink a bracket 4×incoming wide to about incoming×4/262144, which is
        // accurate enough for a float damage value.
        for (int i = 0; i < 18; i++) {
            float mid = (low+high)*.5F;
            if (CombatRules.m_19272_(mid, armor, toughness) < goal) low = mid;
            else high = mid;
        }
        return (low+high)*.5F;
    }

    @SubscribeEvent
    public static void chaosProtection(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof Player player) || player.m_7500_() || player.m_5833_() || event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
            if (!(player.m_6844_(slot).m_41720_() instanceof ChaosArmorItem)) return;
        if (!(event.getSource().m_7639_() instanceof Mob source) || !"chaos".equals(source.getPersistentData().m_128461_("ChaosModTier"))) event.setCanceled(true);
    }

    /**
     * LOW priority lets normal-priority handlers change the amount first, so the tier scaling
     * works on their result.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void attack(LivingHurtEvent event) {
        // Only the server side changes damage, and zero or negative hits are left alone.
        if (event.getEntity().m_9236_().f_46443_ || event.getAmount() <= 0) return;
        LivingEntity target = event.getEntity();
        DamageSource source = event.getSource();
        if (!(source.m_7639_() instanceof Mob entity)) return;
        TierMobRules.Profile profile = TierMobRules.profile(entity);
        if (profile == null) return;
        float original = event.getAmount();
        TierCombatBalance.Target stats = TierCombatBalance.target(entity);
        // The divisor is the vanilla damage the balance factor replaces: 10 for that one damage
        // type, 8 for a thrown trident, 4 for an arrow, and otherwise the mob's vanilla attack or
        // 1.
        double base = source.m_276093_(DamageTypes.f_268679_) ? 10.0 :
                (source.m_7640_() instanceof ThrownTrident) ? 8.0 :
                (source.m_7640_() instanceof AbstractArrow) ? 4.0 :
                (stats == null ? 1.0 : stats.vanillaAttack());
        // Direct melee hits already carry the tier through the attack attribute; everything else is scaled here
        boolean scaled = !secondaryDamage && (source.m_7640_() instanceof Projectile
                || source.m_7640_() != entity || source.m_269533_(DamageTypeTags.f_268415_)
                || source.m_276093_(DamageTypes.f_268679_) || source.m_276093_(DamageTypes.f_268530_)
                || entity.m_21051_(Attributes.f_22281_) == null || entity instanceof RealityAnchor);
        // Without balance stats the tier multiplier is capped directly; for example, original 5 ×
        // damage 3 with cap 12 gives 12. With stats, an arrow landing 6 against a factor of 12
        // gives 6×12/4 = 18.
        float tier = scaled ? (float)(stats == null ? Math.min(profile.damageCap(), original * profile.damage()) :
                original * TierCombatBalance.damage(profile, stats, source.m_269533_(DamageTypeTags.f_268490_), source.m_269533_(DamageTypeTags.f_268630_)) / base) : original;
        // Duality alternates in 100-tick phases: odd phases raise outgoing damage by 20% here, and
        // even phases cut incoming damage by 30% in damage.
        if (has(profile, "duality") && (now(entity) / 100L) % 2 == 1) tier *= 1.2F;
        // The final cap is the profile's damageCap when there are no stats and 2048 otherwise.
        tier = (float)Math.min(stats == null ? profile.damageCap() : 2048.0, tier);
        if (!source.m_269533_(DamageTypeTags.f_268490_))
            tier = penetrate(tier, target.m_21230_(), (float)target.m_21133_(Attributes.f_22285_), profile.penetration());
        event.setAmount(tier);
    }

    /**
     * LOWEST priority makes this see the amount after every other damage handler has run.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().f_46443_ || event.getAmount() <= 0
                || event.getSource().m_276093_(DamageTypes.f_286979_)) return;
        TierMobRules.Profile defense = TierMobRules.profile(target);
        if (defense != null) {
            // A stored effective health above max health scales damage by max/effective; for
            // example, 40 max and 100 effective gives ×0.4, so the mob takes about 100 points of
            // damage to kill.
            double shield = target.getPersistentData().m_128459_("TierEffectiveHealth");
            if (shield > target.m_21233_()) event.setAmount(event.getAmount()*(float)(target.m_21233_()/shield));
            if (has(defense, "duality") && (now(target) / 100L) % 2 == 0) event.setAmount(event.getAmount()*.7F);
            // Nova adds up damage taken within a 100-tick window. Once the total reaches 18% of
            // max health and the 240-tick cooldown allows it, a burst is scheduled for the next
            // tick; for example, a mob with 50 max health needs 9 damage.
            if (has(defense, "nova") && !(target instanceof RiftWalker) && target instanceof Mob mob && !(mob instanceof RealityWisp)
                    && !secondaryDamage) {
                CompoundTag tag = mob.getPersistentData();
                // When more than 100 ticks have passed since the window opened, a new window
                // starts with the total reset to zero.
                if (now(mob)-tag.m_128454_("TierBurstWindow") > 100) {
                    tag.m_128356_("TierBurstWindow", now(mob));
                    tag.m_128350_("TierBurstDamage",0);
                }
                float accumulated = tag.m_128457_("TierBurstDamage")+event.getAmount();
                tag.m_128350_("TierBurstDamage", accumulated);
                if (accumulated >= mob.m_21233_()*.18F && ready(mob, "TierBurstCooldown", 240)) {
                    tag.m_128350_("TierBurstDamage", 0);
                    tag.m_128356_("TierBurstDue", now(mob)+1);
                }
            }
        }
        // On-hit effects apply only to damage caused by a profiled Mob, and never to follow-up
        // hits from secondHit.
        if (secondaryDamage || !(event.getSource().m_7639_() instanceof Mob entity)) return;
        TierMobRules.Profile attack = TierMobRules.profile(entity);
        if (attack == null || entity instanceof RiftWalker) return;
        if (has(attack, "stellar")) target.m_20254_(3);
        if (has(attack, "darklight")) {
            // Each hit pushes the corrosion expiry 100 ticks ahead. The -20% total armor modifier
            // is added only if it is not already there, and tick removes it once the expiry
            // passes.
            target.getPersistentData().m_128356_("TierCorrosionUntil", now(target)+100L);
            AttributeInstance armor = target.m_21051_(Attributes.f_22284_);
            if (armor != null && !armor.m_22109_(new AttributeModifier(CORROSION, "Darklight corrosion", -.2, AttributeModifier.Operation.MULTIPLY_TOTAL)))
                armor.m_22118_(new AttributeModifier(CORROSION, "Darklight corrosion", -.2, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        // Unstable has a 12% chance per hit, with an 80-tick cooldown, to store the target's UUID
        // and queue a second hit 12 ticks later.
        if (has(attack, "unstable") && entity.m_217043_().m_188501_() < .12F && ready(entity, "TierEchoCooldown", 80)) {
            entity.getPersistentData().m_128362_("TierEchoTarget", target.m_20148_());
            entity.getPersistentData().m_128356_("TierEchoDue", now(entity)+12);
        }
    }

    @SubscribeEvent
    public static void effect(MobEffectEvent.Applicable event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) return;
        TierMobRules.Profile profile = TierMobRules.profile(entity);
        // Zenith denies a harmful effect 35% of the time, or 50% for the chaos profile.
        if (profile != null && has(profile, "zenith")
                && event.getEffectInstance().m_19544_().m_19483_() == MobEffectCategory.HARMFUL
                && entity.m_217043_().m_188501_() < (profile.name().equals("chaos") ? .5F : .35F))
            event.setResult(Event.Result.DENY);
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        CompoundTag tag = entity.getPersistentData();
        long now = now(entity);
        // Corrosion is handled before the Mob check because players and other non-mobs can be
        // corroded. A missing modifier is re-added while the expiry is still pending.
        if (tag.m_128441_("TierCorrosionUntil")) {
            AttributeInstance armor = entity.m_21051_(Attributes.f_22284_);
            if (now >= tag.m_128454_("TierCorrosionUntil")) {
                if (armor != null) armor.m_22120_(CORROSION);
                tag.m_128473_("TierCorrosionUntil");
            } else if (armor != null && armor.m_22111_(CORROSION) == null)
                armor.m_22118_(new AttributeModifier(CORROSION, "Darklight corrosion", -.2, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        if (!(entity instanceof Mob mob) || !mob.m_6084_()) return;
        // Endermen have their tier stripped on each tick and get no abilities.
        if (mob instanceof EnderMan) { TierMobRules.removeEndermanTier(mob); return; }
        TierMobRules.Profile profile = TierMobRules.profile(mob);
        if (profile == null) return;
        TierMobRules.apply(mob, profile.name());
        // Rift walkers never keep queued echoes or bursts.
        if (mob instanceof RiftWalker) { tag.m_128473_("TierEchoDue"); tag.m_128473_("TierEchoTarget"); tag.m_128473_("TierBurstDue"); }
        if (tag.m_128441_("TierEchoDue") && now >= tag.m_128454_("TierEchoDue")) {
            tag.m_128473_("TierEchoDue");
            Entity target = tag.m_128403_("TierEchoTarget") ? level.m_8791_(tag.m_128342_("TierEchoTarget")) : null;
            // The echo lands only on a living target that is still visible and within a squared
            // distance of 16. It deals 35% of the attack attribute, or 2×profile damage when the
            // attribute is missing, capped at 35% of damageCap; for example, attack 20 with cap 40
            // gives min(14, 7) = 7.
            if (target instanceof LivingEntity living && living.m_6084_() && mob.m_20280_(living) < 16 && mob.m_142582_(living))
                secondHit(mob, living, (float)Math.min(profile.damageCap()*.35, (mob.m_21051_(Attributes.f_22281_)==null?2*profile.damage():mob.m_21133_(Attributes.f_22281_))*.35));
            tag.m_128473_("TierEchoTarget");
        }
        if (tag.m_128441_("TierBurstDue") && now >= tag.m_128454_("TierBurstDue")) {
            tag.m_128473_("TierBurstDue");
            level.m_8767_(ParticleTypes.f_123745_, mob.m_20185_(), mob.m_20186_()+.5, mob.m_20189_(), 30, 2, 1, 2, .08);
            // The burst hits visible entities within 4 blocks that are not allies. Only the mob's
            // current target, its last attacker, or, when progressionLoot holds, non-creative
            // players qualify.
            for (LivingEntity target : level.m_6443_(LivingEntity.class, mob.m_20191_().m_82400_(4), item -> item != mob
                    && item.m_6084_() && !mob.m_7307_(item) && (item == mob.m_5448_() || item == mob.m_21188_()
                    || TierMobRules.progressionLoot(mob) && item instanceof Player player && !player.m_7500_() && !player.m_5833_())))
                if (mob.m_142582_(target)) secondHit(mob, target, (float)Math.min(24, profile.damageCap()*.15));
        }
        // The abilities below run only once every 20 ticks of the mob's age.
        if (mob.f_19797_ % 20 != 0) return;
        if (has(profile, "duality") && mob.m_5448_() != null)
            level.m_8767_((now/100L)%2==0 ? ParticleTypes.f_123809_ : ParticleTypes.f_123797_, mob.m_20185_(), mob.m_20186_()+1, mob.m_20189_(), 3, .4, .4, .4, 0);
        // Void tries up to four random spots within ±4 blocks and stops at the first successful
        // teleport. The 120-tick cooldown is spent even if all four attempts fail.
        if (!(mob instanceof RiftWalker) && has(profile, "void") && mob.m_5448_() != null && ready(mob, "TierTeleportCooldown", 120))
            for (int i = 0; i < 4; i++) {
                double x = mob.m_20185_()+mob.m_217043_().m_188503_(9)-4, z = mob.m_20189_()+mob.m_217043_().m_188503_(9)-4;
                BlockPos destination = BlockPos.m_274561_(x, mob.m_20186_(), z);
                if (level.m_46805_(destination) && level.m_6857_().m_61937_(destination) && mob.m_21444_(destination)
                        && level.m_8055_(destination.m_7495_()).m_280555_() && mob.m_20984_(x, mob.m_20186_(), z, true)) break;
            }
        if (has(profile, "zenith") && mob.m_21223_() < mob.m_21233_() && mob.f_19797_ % 40 == 0) {
            // Regeneration is limited to a quarter of max health in total
            double spent = tag.m_128459_("TierRegenSpent"), allowance = Math.min(.01, .25-spent);
            if (allowance > 0) {
                float heal = Math.min(mob.m_21233_()*(float)allowance, mob.m_21233_()-mob.m_21223_());
                mob.m_5634_(heal);
                tag.m_128347_("TierRegenSpent", spent+heal/mob.m_21233_());
            }
        }
    }

    /**
     * The previous flag value is restored in finally, so a nested call cannot clear it early and
     * an exception cannot leave it set.
     */
    private static void secondHit(Mob attacker, LivingEntity target, float damage) {
        boolean previous = secondaryDamage; secondaryDamage = true;
        try { target.m_6469_(attacker.m_269291_().m_269333_(attacker), damage); }
        finally { secondaryDamage = previous; }
    }
}
