// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity, written from chaosmod's calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.google.common.collect.Multimap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.eventbus.api.Event;

public abstract class LivingEntity extends Entity
{
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    public int f_20916_;
    public int f_20917_;
    public int f_20919_;
    public float f_20900_;
    public float f_20901_;
    public float f_20902_;
    protected boolean f_20899_;
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    public int f_20889_;
    private float lastHurt;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private Entity lastHurtMob;
    private boolean dead;
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private float speed;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level)
    {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.standinFor(type));
        this.attributes.standinListen(this::attributeChanged);
        this.health = m_21233_();
        this.f_20883_ = this.f_20885_ = (float) (Math.random() * 360.0);
    }

    private void attributeChanged(AttributeInstance instance)
    {
        if (instance.m_22099_() == Attributes.f_22276_ && this.health > m_21233_()) this.health = m_21233_();
    }

    /** The attributes every living entity has. */
    public static AttributeSupplier.Builder m_21183_()
    {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    @Override
    protected void m_8097_()
    {
    }

    /** The type, typed as a living entity's (callers pass it where a living type is expected). */
    @Override
    @SuppressWarnings("unchecked")
    public EntityType<? extends LivingEntity> m_6095_()
    {
        return (EntityType<? extends LivingEntity>) super.m_6095_();
    }

    @Override
    public boolean m_6087_()
    {
        return !m_213877_();
    }

    public boolean m_21255_()
    {
        // Always false in this stub, while Minecraft reads the fall-flying flag from the entity's
        // synced data.
        return false;
    }

    public boolean m_6162_()
    {
        return false;
    }

    // ---- health ----

    public float m_21223_()
    {
        return this.health;
    }

    public float getHealth()
    {
        return m_21223_();
    }

    public void m_21153_(float health)
    {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    public void setHealth(float health)
    {
        m_21153_(health);
    }

    public float m_21233_()
    {
        return (float) m_21133_(Attributes.f_22276_);
    }

    public float getMaxHealth()
    {
        return m_21233_();
    }

    public void m_5634_(float amount)
    {
        float h = m_21223_();
        // No Forge LivingHealEvent is posted here, so listeners cannot change or cancel healing as
        // they can in Minecraft.
        if (h > 0.0F) m_21153_(h + amount);
    }

    public float m_6103_()
    {
        return this.absorption;
    }

    public void m_7911_(float amount)
    {
        this.absorption = Math.max(0.0F, amount);
    }

    public boolean m_21224_()
    {
        return m_21223_() <= 0.0F;
    }

    @Override
    public boolean m_6084_()
    {
        return !m_213877_() && m_21223_() > 0.0F;
    }

    public boolean m_6072_()
    {
        return !m_213877_();
    }

    // ---- attributes ----

    public AttributeMap m_21204_()
    {
        return this.attributes;
    }

    public AttributeInstance m_21051_(Attribute attribute)
    {
        return this.attributes.m_22146_(attribute);
    }

    public AttributeInstance getAttribute(Attribute attribute)
    {
        return m_21051_(attribute);
    }

    public double m_21133_(Attribute attribute)
    {
        return this.attributes.m_22181_(attribute);
    }

    public double getAttributeValue(Attribute attribute)
    {
        return m_21133_(attribute);
    }

    public int m_21230_()
    {
        return this.attributes.m_22171_(Attributes.f_22284_) ? (int) Math.floor(m_21133_(Attributes.f_22284_)) : 0;
    }

    public float m_6113_()
    {
        return this.speed;
    }

    public void m_7910_(float speed)
    {
        this.speed = speed;
    }

    // ---- effects ----

    public Collection<MobEffectInstance> m_21220_()
    {
        return this.activeEffects.values();
    }

    public boolean m_21023_(MobEffect effect)
    {
        return this.activeEffects.containsKey(effect);
    }

    public MobEffectInstance m_21124_(MobEffect effect)
    {
        return this.activeEffects.get(effect);
    }

    public boolean m_7292_(MobEffectInstance instance)
    {
        return m_147207_(instance, null);
    }

    public boolean m_147207_(MobEffectInstance instance, Entity source)
    {
        if (!m_7301_(instance)) return false;
        MobEffectInstance old = this.activeEffects.get(instance.m_19544_());
        // No MobEffectEvent.Added is posted before storing a new or updated effect, unlike Forge's
        // LivingEntity.
        if (old == null)
        {
            MobEffectInstance copy = new MobEffectInstance(instance);
            this.activeEffects.put(instance.m_19544_(), copy);
            copy.m_19544_().m_6386_(this, this.attributes, copy.m_19564_());
            return true;
        }
        if (old.m_19558_(instance))
        {
            old.m_19544_().m_6385_(this, this.attributes, old.m_19564_());
            old.m_19544_().m_6386_(this, this.attributes, old.m_19564_());
            return true;
        }
        return false;
    }

    /** Forge's MobEffectEvent.Applicable decides first (DENY / ALLOW), then the vanilla answer. */
    public boolean m_7301_(MobEffectInstance instance)
    {
        MobEffectEvent.Applicable event = new MobEffectEvent.Applicable(this, instance);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResult() != Event.Result.DEFAULT) return event.getResult() == Event.Result.ALLOW;
        // Without a Forge answer, every effect applies here, while Minecraft refuses regeneration
        // and poison on undead entities.
        return true;
    }

    public boolean m_21195_(MobEffect effect)
    {
        // Removal posts no cancellable MobEffectEvent.Remove here, unlike Forge's LivingEntity.
        MobEffectInstance removed = this.activeEffects.remove(effect);
        if (removed == null) return false;
        removed.m_19544_().m_6385_(this, this.attributes, removed.m_19564_());
        return true;
    }

    protected void m_21217_()
    {
        Iterator<Map.Entry<MobEffect, MobEffectInstance>> it = this.activeEffects.entrySet().iterator();
        List<MobEffectInstance> expired = new ArrayList<>();
        while (it.hasNext())
        {
            MobEffectInstance instance = it.next().getValue();
            if (!instance.m_19552_(this, () -> {})) expired.add(instance);
        }
        // Expired effects are dropped without posting MobEffectEvent.Expired, which Forge posts
        // and lets listeners cancel.
        for (MobEffectInstance instance : expired)
        {
            if (this.activeEffects.get(instance.m_19544_()) == instance) m_21195_(instance.m_19544_());
        }
    }

    // ---- equipment ----

    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    public ItemStack m_6844_(EquipmentSlot slot)
    {
        ItemStack stack = this.equipment.get(slot);
        return stack == null ? ItemStack.f_41583_ : stack;
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack)
    {
        // Minecraft leaves slot storage to subclasses, while in this stub every living entity
        // keeps its own map.
        this.equipment.put(slot, stack);
    }

    public ItemStack m_21120_(InteractionHand hand)
    {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack)
    {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack m_21205_()
    {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_()
    {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    /** Applies/removes item attribute modifiers when the equipped stacks change (run each tick). */
    private void updateEquipmentModifiers()
    {
        for (EquipmentSlot slot : EquipmentSlot.values())
        {
            ItemStack now = m_6844_(slot);
            ItemStack before = this.lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            if (ItemStack.m_41728_(now, before)) continue;
            if (!before.m_41619_()) applyModifiers(before.getAttributeModifiers(slot), false);
            if (!now.m_41619_()) applyModifiers(now.getAttributeModifiers(slot), true);
            // Equipment changes post no LivingEquipmentChangeEvent here, unlike Forge.
            this.lastEquipment.put(slot, now.m_41777_());
        }
    }

    private void applyModifiers(Multimap<Attribute, AttributeModifier> modifiers, boolean add)
    {
        for (Map.Entry<Attribute, AttributeModifier> e : modifiers.entries())
        {
            AttributeInstance instance = this.attributes.m_22146_(e.getKey());
            if (instance == null) continue;
            instance.m_22120_(e.getValue().m_22209_());
            if (add) instance.m_22125_(e.getValue());
        }
    }

    // ---- using items ----

    public void m_6672_(InteractionHand hand)
    {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        // No LivingEntityUseItemEvent.Start is posted, so the use duration comes straight from the
        // stack, unlike Forge.
        this.useItem = stack;
        this.usedHand = hand;
        this.useItemRemaining = stack.m_41779_();
    }

    public boolean m_6117_()
    {
        return !this.useItem.m_41619_();
    }

    public ItemStack m_21211_()
    {
        return this.useItem;
    }

    public int m_21212_()
    {
        return this.useItemRemaining;
    }

    public InteractionHand m_7655_()
    {
        return this.usedHand;
    }

    public void m_5810_()
    {
        this.useItem = ItemStack.f_41583_;
        this.useItemRemaining = 0;
    }

    public boolean m_21254_()
    {
        return m_6117_() && this.useItem.canPerformAction(net.minecraftforge.common.ToolActions.SHIELD_BLOCK);
    }

    private void updateUsingItem()
    {
        if (!m_6117_()) return;
        if (!ItemStack.m_41728_(m_21120_(this.usedHand), this.useItem) && m_21120_(this.usedHand) != this.useItem)
        {
            m_5810_();
            return;
        }
        LivingEntityUseItemEvent.Tick tick = new LivingEntityUseItemEvent.Tick(this, this.useItem, this.useItemRemaining);
        if (MinecraftForge.EVENT_BUS.post(tick))
        {
            m_5810_();
            return;
        }
        this.useItemRemaining = tick.getDuration();
        if (this.useItemRemaining > 0) this.useItem.m_41731_(m_9236_(), this, this.useItemRemaining);
        if (--this.useItemRemaining <= 0 && m_6117_())
        {
            ItemStack result = this.useItem.m_41671_(m_9236_(), this);
            if (result != this.useItem) m_21008_(this.usedHand, result);
            m_5810_();
        }
    }

    /** Tells watchers the item in the hand broke (no effect in the stand-in besides the call). */
    public void m_21190_(InteractionHand hand)
    {
    }

    /**
     * Does nothing in this stub, while Minecraft starts the swing animation for the hand.
     */
    public void m_21011_(InteractionHand hand, boolean updateSelf)
    {
    }

    public void m_6674_(InteractionHand hand)
    {
        m_21011_(hand, false);
    }

    // ---- combat ----

    public LivingEntity m_21188_()
    {
        return this.lastHurtByMob;
    }

    public void m_6703_(LivingEntity mob)
    {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = this.f_19797_;
    }

    public int m_21213_()
    {
        return this.lastHurtByMobTimestamp;
    }

    /** Credits a player with the last hit (for player-only drops and experience). */
    public void m_6598_(net.minecraft.world.entity.player.Player player)
    {
        // The player is recorded only as the last attacking mob, while Minecraft keeps separate
        // fields for the last player hit.
        m_6703_(player);
    }

    /** Moves to (x, y, z) dropped onto the ground below when there is one; false (and back) when the spot is blocked. */
    public boolean m_20984_(double x, double y, double z, boolean effects)
    {
        double ox = m_20185_(), oy = m_20186_(), oz = m_20189_();
        net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.m_274561_(x, y, z);
        net.minecraft.world.level.Level level = m_9236_();
        if (!level.m_46749_(pos)) return false;
        while (pos.m_123342_() > level.m_141937_() && level.m_8055_(pos.m_7495_()).m_60795_()) pos = pos.m_7495_();
        if (pos.m_123342_() <= level.m_141937_() || !level.m_8055_(pos).m_60795_() || !level.m_8055_(pos.m_7494_()).m_60795_())
        {
            return false;
        }
        m_6021_(x, pos.m_123342_(), z);
        if (m_21224_())
        {
            m_6021_(ox, oy, oz);
            return false;
        }
        return true;
    }

    public void m_21335_(Entity entity)
    {
        this.lastHurtMob = entity;
    }

    public boolean m_142582_(Entity other)
    {
        if (other == null || other.m_9236_() != m_9236_()) return false;
        Vec3 from = new Vec3(m_20185_(), m_20188_(), m_20189_());
        Vec3 to = new Vec3(other.m_20185_(), other.m_20188_(), other.m_20189_());
        if (from.m_82554_(to) > 128.0) return false;
        double dist = from.m_82554_(to);
        // Samples points every quarter block instead of Minecraft's ray clip; for example, 10
        // blocks give 40 steps and 39 block checks.
        int steps = (int) Math.ceil(dist * 4.0);
        for (int i = 1; i < steps; i++)
        {
            double t = (double) i / steps;
            net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.m_274561_(from.f_82479_ + (to.f_82479_ - from.f_82479_) * t,
                    from.f_82480_ + (to.f_82480_ - from.f_82480_) * t, from.f_82481_ + (to.f_82481_ - from.f_82481_) * t);
            if (m_9236_().m_8055_(pos).m_60815_()) return false;
        }
        return true;
    }

    public boolean m_6779_(LivingEntity target)
    {
        return !(target instanceof net.minecraft.world.entity.player.Player p && (p.m_5833_() || p.m_7500_())) && target.m_6084_();
    }

    /**
     * The damage pipeline: Forge LivingAttackEvent (cancel = no damage), invulnerability frames,
     * LivingHurtEvent (amount), armour and resistance, absorption, LivingDamageEvent, then health;
     * death with LivingDeathEvent and drops.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount)
    {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_6673_(source)) return false;
        if (m_9236_() != null && m_9236_().f_46443_) return false;
        if (m_21224_()) return false;
        if (source.standinIsFire() && m_21023_(MobEffects.f_19607_)) return false;
        if (amount > 0.0F && m_21254_() && blockedByShield(source))
        {
            ShieldBlockEvent block = new ShieldBlockEvent(this, source, amount);
            if (!MinecraftForge.EVENT_BUS.post(block))
            {
                if (block.shieldTakesDamage() && block.getBlockedDamage() >= 3.0F && !this.useItem.m_41619_())
                {
                    InteractionHand hand = m_7655_();
                    this.useItem.m_41622_(1 + (int) Math.floor(block.getBlockedDamage()), this, e -> e.m_21190_(hand));
                    if (this.useItem.m_41619_())
                    {
                        m_21008_(hand, ItemStack.f_41583_);
                        m_5810_();
                    }
                }
                amount -= block.getBlockedDamage();
                if (amount <= 0.0F) return false;
            }
        }
        boolean fullHit = true;
        if (this.f_19802_ > 10 && !source.standinBypassesInvulnerability())
        {
            if (amount <= this.lastHurt) return false;
            m_6475_(source, amount - this.lastHurt);
            this.lastHurt = amount;
            fullHit = false;
        }
        else
        {
            this.lastHurt = amount;
            this.f_19802_ = 20;
            m_6475_(source, amount);
            this.f_20917_ = 10;
            this.f_20916_ = this.f_20917_;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) m_6703_(living);
        if (attacker instanceof LivingEntity living) living.m_21335_(this);
        if (fullHit)
        {
            m_5834_();
            if (attacker != null && !source.standinIsProjectile() && !source.m_276093_(net.minecraft.world.damagesource.DamageTypes.EXPLOSION))
            {
                double dx = attacker.m_20185_() - m_20185_();
                double dz = attacker.m_20189_() - m_20189_();
                if (dx * dx + dz * dz < 1.0E-4)
                {
                    dx = (Math.random() - Math.random()) * 0.01;
                    dz = (Math.random() - Math.random()) * 0.01;
                }
                m_147240_(0.4, dx, dz);
            }
        }
        // No totem check runs before death here, while Minecraft lets a held totem cancel the
        // death.
        if (m_21224_())
        {
            m_6667_(source);
        }
        return true;
    }

    private boolean blockedByShield(DamageSource source)
    {
        Vec3 from = source.m_7270_();
        if (from == null) return false;
        Vec3 look = m_20252_(1.0F);
        Vec3 to = from.m_82546_(m_20182_());
        to = new Vec3(to.f_82479_, 0.0, to.f_82481_).m_82541_();
        return to.m_82526_(look) > 0.0;
    }

    /** /kill on a living entity is a generic_kill hit of any size (so death, drops and events run). */
    @Override
    public void m_6074_()
    {
        m_6469_(m_269291_().m_287172_(), Float.MAX_VALUE);
    }

    /** Applies the damage after Forge's LivingHurtEvent, armour, resistance and absorption. */
    protected void m_6475_(DamageSource source, float amount)
    {
        if (m_6673_(source)) return;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0.0F) return;
        amount = m_21161_(source, amount);
        amount = m_6515_(source, amount);
        float afterAbsorption = Math.max(amount - m_6103_(), 0.0F);
        m_7911_(m_6103_() - (amount - afterAbsorption));
        LivingDamageEvent damage = new LivingDamageEvent(this, source, afterAbsorption);
        if (MinecraftForge.EVENT_BUS.post(damage)) return;
        afterAbsorption = damage.getAmount();
        if (afterAbsorption != 0.0F)
        {
            m_21153_(m_21223_() - afterAbsorption);
        }
    }

    protected float m_21161_(DamageSource source, float amount)
    {
        if (source.standinBypassesArmor()) return amount;
        // Armour pieces take no durability damage here, while Minecraft wears down the worn armour
        // on such a hit.
        return CombatRules.m_19272_(amount, (float) m_21230_(), (float) (this.attributes.m_22171_(Attributes.f_22285_) ? m_21133_(Attributes.f_22285_) : 0.0));
    }

    protected float m_6515_(DamageSource source, float amount)
    {
        if (source.standinBypassesResistance()) return amount;
        // Only Resistance reduces damage here, while Minecraft also applies protection
        // enchantments.
        MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
        if (resistance != null)
        {
            int k = (resistance.m_19564_() + 1) * 5;
            amount = Math.max(amount * (25 - k) / 25.0F, 0.0F);
        }
        return amount;
    }

    public void m_147240_(double strength, double x, double z)
    {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, x, z);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        strength = event.getStrength();
        x = event.getRatioX();
        z = event.getRatioZ();
        double resistance = this.attributes.m_22171_(Attributes.f_22278_) ? m_21133_(Attributes.f_22278_) : 0.0;
        strength *= 1.0 - resistance;
        if (strength <= 0.0) return;
        this.f_19812_ = true;
        Vec3 motion = m_20184_();
        Vec3 push = new Vec3(x, 0.0, z).m_82541_().m_82490_(strength);
        m_20334_(motion.f_82479_ / 2.0 - push.f_82479_, m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0 - push.f_82481_);
    }

    /** Death: Forge LivingDeathEvent (cancel keeps it alive), then drops through LivingDropsEvent. */
    public void m_6667_(DamageSource source)
    {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (m_213877_() || this.dead) return;
        this.dead = true;
        Entity killer = source.m_7639_();
        if (killer instanceof LivingEntity living) living.m_5993_(this, 0, source);
        if (m_9236_() != null && !m_9236_().f_46443_)
        {
            m_6668_(source);
        }
    }

    public void m_5993_(Entity killed, int score, DamageSource source)
    {
    }

    protected void m_6668_(DamageSource source)
    {
        captureDrops(new ArrayList<>());
        // Looting is fixed at 0, and recentlyHit counts any recent attacking mob, while Minecraft
        // uses the looting level and a recent player hit.
        boolean recentlyHit = this.lastHurtByMob != null || source.m_7639_() instanceof net.minecraft.world.entity.player.Player;
        m_7625_(source, recentlyHit);
        m_7472_(source, 0, recentlyHit);
        m_5907_();
        Collection<ItemEntity> drops = captureDrops(null);
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, recentlyHit)))
        {
            for (ItemEntity item : drops) m_9236_().m_7967_(item);
        }
        int xp = m_213860_();
        // Experience needs a player as the direct cause, and no Forge LivingExperienceDropEvent is
        // posted, unlike Minecraft.
        if (xp > 0 && source.m_7639_() instanceof net.minecraft.world.entity.player.Player && m_9236_() instanceof net.minecraft.server.level.ServerLevel server)
        {
            ExperienceOrb.m_147082_(server, m_20182_(), xp);
        }
    }

    /** Loot-table drops (no entity loot tables are served by the stand-in). */
    protected void m_7625_(DamageSource source, boolean recentlyHit)
    {
    }

    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit)
    {
    }

    /** Experience dropped when a player kills this entity. */
    public int m_213860_()
    {
        return 0;
    }

    protected void m_5907_()
    {
    }

    // ---- tick ----

    @Override
    public void m_8119_()
    {
        this.f_20884_ = this.f_20883_;
        this.f_20886_ = this.f_20885_;
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        updateUsingItem();
        if (m_9236_() != null && !m_9236_().f_46443_) updateEquipmentModifiers();
        m_8107_();
        if (m_21224_() && !m_213877_())
        {
            m_6153_();
        }
    }

    @Override
    public void m_6075_()
    {
        super.m_6075_();
        // No suffocation, drowning or world-border damage is applied here, unlike Minecraft's base
        // tick.
        if (this.f_20916_ > 0) this.f_20916_--;
        if (m_9236_() != null && !m_9236_().f_46443_) m_21217_();
        if (this.lastHurtByMob != null && (!this.lastHurtByMob.m_6084_() || this.f_19797_ - this.lastHurtByMobTimestamp > 100)) this.lastHurtByMob = null;
    }

    /** Counts the death animation and removes the entity after 20 ticks. */
    protected void m_6153_()
    {
        ++this.f_20919_;
        if (this.f_20919_ >= 20 && !m_213877_() && m_9236_() != null && !m_9236_().f_46443_)
        {
            m_142687_(RemovalReason.KILLED);
        }
    }

    /** Moves with the current motion, gravity and friction; mobs run their AI first. */
    public void m_8107_()
    {
        if (m_21224_())
        {
            this.f_20899_ = false;
            this.f_20900_ = 0.0F;
            this.f_20902_ = 0.0F;
        }
        else if (m_21515_())
        {
            m_6140_();
        }
        if (this.f_20899_ && m_20096_())
        {
            m_6135_();
        }
        if (m_21515_() || this instanceof net.minecraft.world.entity.player.Player) m_7023_(new Vec3(this.f_20900_, this.f_20901_, this.f_20902_));
    }

    /** Whether this side runs the entity's AI and movement (the server; for mobs only without NoAI). */
    public boolean m_21515_()
    {
        return m_9236_() != null && !m_9236_().f_46443_;
    }

    protected void m_6140_()
    {
    }

    protected void m_6135_()
    {
        Vec3 v = m_20184_();
        // Jumps at a fixed 0.42, with no Jump Boost, block jump factor or sprint push, unlike
        // Minecraft.
        m_20334_(v.f_82479_, 0.42, v.f_82481_);
        this.f_19812_ = true;
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    public void m_6862_(boolean jumping)
    {
        this.f_20899_ = jumping;
    }

    /** Applies the input (strafe, up, forward) at the current speed, then gravity and drag. */
    public void m_7023_(Vec3 input)
    {
        Vec3 motion = m_20184_();
        if (input.m_82556_() > 1.0E-7)
        {
            float speed = m_6113_() > 0.0F ? m_6113_() : (float) (this.m_21204_().m_22171_(Attributes.f_22279_) ? m_21133_(Attributes.f_22279_) : 0.1);
            Vec3 dir = input.m_82556_() > 1.0 ? input.m_82541_() : input;
            double sin = Math.sin(Math.toRadians(m_146908_()));
            double cos = Math.cos(Math.toRadians(m_146908_()));
            double mx = (dir.f_82479_ * cos - dir.f_82481_ * sin) * speed;
            double mz = (dir.f_82481_ * cos + dir.f_82479_ * sin) * speed;
            motion = new Vec3(motion.f_82479_ + mx, motion.f_82480_, motion.f_82481_ + mz);
        }
        m_6478_(MoverType.SELF, motion);
        motion = m_20184_();
        double gravity = m_20068_() ? 0.0 : (m_21023_(MobEffects.f_19591_) && motion.f_82480_ <= 0.0 ? 0.01 : 0.08);
        if (m_21023_(MobEffects.f_19620_))
        {
            motion = new Vec3(motion.f_82479_, motion.f_82480_ + (0.05 * (m_21124_(MobEffects.f_19620_).m_19564_() + 1) - motion.f_82480_) * 0.2, motion.f_82481_);
        }
        else if (!m_20096_())
        {
            motion = new Vec3(motion.f_82479_, (motion.f_82480_ - gravity) * 0.98, motion.f_82481_);
        }
        // Uses fixed friction and ignores fluids and elytra; 0.546 is 0.6 × 0.91, while Minecraft
        // reads the friction of the block below.
        double friction = m_20096_() ? 0.546 : 0.91;
        m_20256_(new Vec3(motion.f_82479_ * friction, motion.f_82480_, motion.f_82481_ * friction));
    }

    @Override
    public void m_5616_(float yHeadRot)
    {
        this.f_20885_ = yHeadRot;
    }

    public void m_5618_(float yBodyRot)
    {
        this.f_20883_ = yBodyRot;
    }

    // ---- save / load ----

    @Override
    protected void m_7380_(CompoundTag tag)
    {
        tag.m_128350_("Health", m_21223_());
        tag.m_128376_("HurtTime", (short) this.f_20916_);
        tag.m_128376_("DeathTime", (short) this.f_20919_);
        tag.m_128350_("AbsorptionAmount", m_6103_());
        tag.m_128365_("Attributes", this.attributes.m_22180_());
        if (!this.activeEffects.isEmpty())
        {
            ListTag list = new ListTag();
            for (MobEffectInstance instance : this.activeEffects.values()) list.add(instance.m_19555_(new CompoundTag()));
            tag.m_128365_("ActiveEffects", list);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag)
    {
        m_7911_(tag.m_128457_("AbsorptionAmount"));
        if (tag.m_128425_("Attributes", 9) && m_9236_() != null && !m_9236_().f_46443_)
        {
            this.attributes.m_22168_(tag.m_128437_("Attributes", 10));
        }
        if (tag.m_128425_("ActiveEffects", 9))
        {
            ListTag list = tag.m_128437_("ActiveEffects", 10);
            for (int i = 0; i < list.size(); i++)
            {
                MobEffectInstance instance = MobEffectInstance.m_82722_(list.m_128728_(i));
                if (instance != null)
                {
                    this.activeEffects.put(instance.m_19544_(), instance);
                    // Loaded effects run the effect's attribute hook again here, while Minecraft
                    // only stores the loaded effects.
                    instance.m_19544_().m_6386_(this, this.attributes, instance.m_19564_());
                }
            }
        }
        if (tag.m_128425_("Health", 99)) m_21153_(tag.m_128457_("Health"));
        this.f_20916_ = tag.m_128448_("HurtTime");
        this.f_20919_ = tag.m_128448_("DeathTime");
    }
}
