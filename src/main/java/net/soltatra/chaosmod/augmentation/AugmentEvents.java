/*
 * Turns augment bonuses into gameplay through Forge event handlers: attribute modifiers, jump,
 * mining, crits, dodge, damage reduction, penetration, lifesteal, area damage and periodic
 * per-second effects. Attribute modifiers are reapplied on login, respawn, dimension change and
 * once a second. Area damage runs with the SECONDARY flag set so the extra hits skip crit,
 * penetration, lifesteal and area handling.
 */
package net.soltatra.chaosmod.augmentation;

import java.util.UUID;

import net.soltatra.chaosmod.entity.tier.TierMobAbilities;
import net.soltatra.chaosmod.network.ModMessages;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "chaosmod")
public final class AugmentEvents {
    // Set while area damage is dealt so the secondary hits don't trigger augment effects again
    private static final ThreadLocal<Boolean> SECONDARY = ThreadLocal.withInitial(() -> false);
    /**
     * Updates the attributes on the server first, then sends the augment compound so the client
     * shows the same levels.
     */
    public static void sync(ServerPlayer p) { apply(p); ModMessages.sendToPlayer(new AugmentSync(AugmentData.data(p).m_6426_()), p); }
    /**
     * Leaves the attribute alone when the existing modifier already has the current value;
     * otherwise removes it and adds a new one only if the bonus is nonzero. This lets a level drop
     * to zero remove the modifier.
     */
    private static void modifier(Player p, Augment a, Attribute attribute, boolean multiply) { AttributeInstance i = p.m_21051_(attribute); if (i == null) return; double v = AugmentData.bonus(p, a); UUID id = AugmentData.modifier(a); AttributeModifier old = i.m_22111_(id); if (old != null && old.m_22218_() == v) return; if (old != null) i.m_22120_(id); if (v != 0D) i.m_22118_(new AttributeModifier(id, "Chaos augmentation " + a.key(), v, multiply ? AttributeModifier.Operation.MULTIPLY_TOTAL : AttributeModifier.Operation.ADDITION)); }
    /**
     * REACH uses one UUID for two different attributes, which works because each attribute
     * instance holds its own modifiers.
     */
    public static void apply(Player p) { modifier(p, Augment.HEALTH, Attributes.f_22276_, false); modifier(p, Augment.ARMOR, Attributes.f_22284_, false); modifier(p, Augment.KNOCKBACK, Attributes.f_22278_, false); modifier(p, Augment.ATTACK_SPEED, Attributes.f_22283_, true); modifier(p, Augment.MOVE_SPEED, Attributes.f_22279_, true); modifier(p, Augment.MELEE, Attributes.f_22281_, true); modifier(p, Augment.REACH, ForgeMod.BLOCK_REACH.get(), false); modifier(p, Augment.REACH, ForgeMod.ENTITY_REACH.get(), false); }
    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent e) { if (e.getEntity() instanceof ServerPlayer p) sync(p); }
    @SubscribeEvent public static void respawn(PlayerEvent.PlayerRespawnEvent e) { if (e.getEntity() instanceof ServerPlayer p) sync(p); }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) { if (e.getEntity() instanceof ServerPlayer p) sync(p); }
    /**
     * Carries the augment compound from the old player object to the new one when Forge clones the
     * player.
     */
    @SubscribeEvent public static void clone(PlayerEvent.Clone e) { AugmentData.data(e.getEntity()).m_128391_(AugmentData.data(e.getOriginal()).m_6426_()); }
    /**
     * Vertical launch speed is scaled by the square root because jump height grows about with its
     * square: a bonus of .44 gives a factor of 1.2 and about 44% more height.
     */
    @SubscribeEvent public static void jump(LivingEvent.LivingJumpEvent e) { if (e.getEntity() instanceof Player p) { Vec3 v = p.m_20184_(); p.m_20334_(v.f_82479_, v.f_82480_ * Math.sqrt(1D + AugmentData.bonus(p, Augment.JUMP)), v.f_82481_); } }
    /**
     * The two bonuses add: .25 each makes mining 1.5 times as fast.
     */
    @SubscribeEvent public static void mine(PlayerEvent.BreakSpeed e) { double b = AugmentData.bonus(e.getEntity(), Augment.MINING) + AugmentData.bonus(e.getEntity(), Augment.TOOL_EFFICIENCY); e.setNewSpeed((float) (e.getNewSpeed() * (1D + b))); }
    /**
     * A hit that is already critical always keeps its modifier plus CRIT_DAMAGE; otherwise it
     * becomes critical with probability CRIT_CHANCE, starting from at least 1.5. Chance .2 and
     * bonus .3 give 1.5 + .3 = 1.8. Denied crits and secondary hits are left untouched.
     */
    @SubscribeEvent public static void crit(CriticalHitEvent e) { if (!e.getEntity().m_9236_().f_46443_ && !SECONDARY.get() && (e.getResult() != Event.Result.DENY)) { Player p = e.getEntity(); double chance = AugmentData.bonus(p, Augment.CRIT_CHANCE); double bonus = AugmentData.bonus(p, Augment.CRIT_DAMAGE); if (chance <= 0D && bonus <= 0D) return; boolean vanilla = e.isVanillaCritical() || e.getResult() == Event.Result.ALLOW; if (!vanilla && p.m_217043_().m_188500_() >= chance) return; e.setResult(Event.Result.ALLOW); e.setDamageModifier((float) ((vanilla ? e.getDamageModifier() : Math.max(1.5D, e.getDamageModifier())) + bonus)); } }
    /**
     * Cancels the whole attack with probability equal to the DODGE bonus, which caps at .25,
     * except for sources carrying the excluded tag.
     */
    @SubscribeEvent public static void avoid(LivingAttackEvent e) { if (e.getEntity() instanceof ServerPlayer p && !e.getSource().m_269533_(DamageTypeTags.f_268738_) && p.m_217043_().m_188500_() < AugmentData.bonus(p, Augment.DODGE)) e.setCanceled(true); }
    /**
     * Runs at LOWEST priority so it scales the amount left after other handlers. Reductions add up
     * but are held to .8: RESISTANCE .75 plus ABSORPTION .5 cuts 10 damage to 2. The penetration
     * step runs for any player-caused hit, whatever the target.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST) public static void hurt(LivingHurtEvent e) { if (e.getEntity().m_9236_().f_46443_ || e.getSource().m_269533_(DamageTypeTags.f_268738_)) return; if (e.getEntity() instanceof Player p) { double r = AugmentData.bonus(p, Augment.RESISTANCE) + AugmentData.bonus(p, Augment.ABSORPTION); if (e.getSource().m_269533_(DamageTypeTags.f_268524_)) r += AugmentData.bonus(p, Augment.PROJECTILE_RESISTANCE); if (e.getSource().m_269533_(DamageTypeTags.f_268415_)) r += AugmentData.bonus(p, Augment.EXPLOSION_RESISTANCE); e.setAmount((float) (e.getAmount() * (1D - Math.min(.8D, r)))); } if (!SECONDARY.get() && e.getSource().m_7640_() instanceof Player p && !e.getSource().m_269533_(DamageTypeTags.f_268490_)) e.setAmount(TierMobAbilities.penetrate(e.getAmount(), e.getEntity().m_21230_(), (float) e.getEntity().m_21133_(Attributes.f_22285_), AugmentData.bonus(p, Augment.PENETRATION))); }
    /**
     * Damage beyond the target's remaining health is ignored, so overkill earns no extra lifesteal
     * or splash. Only the first 8 candidates are counted, even those out of sight, and the finally
     * block clears SECONDARY even when a hit throws.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST) public static void dealt(LivingDamageEvent e) { if (SECONDARY.get() || !(e.getSource().m_7640_() instanceof ServerPlayer p) || e.getAmount() <= 0F) return; float done = Math.min(e.getAmount(), e.getEntity().m_21223_()); float steal = (float) Math.min(10D, done * AugmentData.bonus(p, Augment.LIFESTEAL)); if (steal > 0F) p.m_5634_(steal); float area = (float) Math.min(100D, done * AugmentData.bonus(p, Augment.AREA_DAMAGE)); if (area <= 0F) return; SECONDARY.set(true); try { int count = 0; for (Mob mob : p.m_9236_().m_6443_(Mob.class, e.getEntity().m_20191_().m_82400_(3D), m -> m != e.getEntity() && m instanceof Enemy && m.m_6084_() && !m.m_7307_(p))) { if (count++ < 8 && p.m_142582_(mob)) mob.m_6469_(p.m_269291_().m_269075_(p), area); } } finally { SECONDARY.set(false); } }
    /**
     * Runs once per second for live server players. Hunger builds every 600 ticks: the whole part
     * is fed and the fraction carried over, so a .25 bonus feeds 1 point on every fourth run.
     */
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e) { if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p) || !p.m_6084_() || p.f_19797_ % 20 != 0) return; apply(p); float regen = (float) AugmentData.bonus(p, Augment.REGEN); if (regen > 0F) p.m_5634_(regen); if (p.f_19797_ % 600 == 0) { double hunger = AugmentData.bonus(p, Augment.HUNGER) + Math.max(0D, Math.min(1D, p.getPersistentData().m_128459_("AugHungerFraction"))); p.m_36324_().m_38707_((int) hunger, 0F); p.getPersistentData().m_128347_("AugHungerFraction", hunger - Math.floor(hunger)); }
 // The flight speed last set here is remembered, so a value set elsewhere becomes the new base and
 // the bonus never compounds: base .05 with bonus .25 gives .0625, and the next second finds .0625
 // equal to the stored value and keeps base .05. Energy regen gives min(1000, 20 × bonus) FE per
 // second to non-block items from this mod.
 double range = AugmentData.bonus(p, Augment.PICKUP); if (range > 0D && !p.m_5833_()) { int count = 0; for (ItemEntity item : p.m_9236_().m_45976_(ItemEntity.class, p.m_20191_().m_82377_(1D + range, .5D + range, 1D + range))) if (count++ < 32) item.m_6123_(p); } CompoundTag n = p.getPersistentData(); float current = p.m_150110_().m_35942_(); float applied = n.m_128441_("AugFlightApplied") ? n.m_128457_("AugFlightApplied") : -1F; float base = current == applied ? n.m_128457_("AugFlightBase") : current; float updated = (float) Math.min(.5D, base * (1D + AugmentData.bonus(p, Augment.FLIGHT))); n.m_128350_("AugFlightBase", base); n.m_128350_("AugFlightApplied", updated); if (current != updated) { p.m_150110_().m_35943_(updated); p.m_6885_(); } double energy = AugmentData.bonus(p, Augment.ENERGY_REGEN); if (energy > 0D) for (EquipmentSlot slot : EquipmentSlot.values()) { ItemStack stack = p.m_6844_(slot); ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()); if (id == null || !"chaosmod".equals(id.m_135827_()) || stack.m_41720_() instanceof BlockItem) continue; stack.getCapability(ForgeCapabilities.ENERGY).ifPresent(cap -> cap.receiveEnergy((int) Math.min(1000D, 20D * energy), false)); } }
}
