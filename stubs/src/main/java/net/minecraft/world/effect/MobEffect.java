// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect, written from chaosmod's calls.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Only regeneration, poison, wither and the two instant effects do per-tick work here, and the
 * instant ones never swap healing and harm for undead entities, as vanilla's do.
 */
public class MobEffect
{
    private final MobEffectCategory category;
    private final int color;
    private final Map<Attribute, AttributeModifier> modifiers = new LinkedHashMap<>();
    private String descriptionId;

    protected MobEffect(MobEffectCategory category, int color)
    {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory m_19483_()
    {
        return this.category;
    }

    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation)
    {
        this.modifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), uuid, amount, operation));
        return this;
    }

    /** Runs the effect's per-tick work (healing, poison, wither...). */
    public void m_6742_(LivingEntity entity, int amplifier)
    {
        if (this == MobEffects.f_19605_)
        {
            if (entity.m_21223_() < entity.m_21233_()) entity.m_5634_(1.0F);
        }
        else if (this == MobEffects.f_19614_)
        {
            if (entity.m_21223_() > 1.0F) entity.m_6469_(entity.m_269291_().m_269425_(), 1.0F);
        }
        else if (this == MobEffects.f_19615_)
        {
            entity.m_6469_(entity.m_269291_().m_269251_(), 1.0F);
        }
        else if (this == MobEffects.f_19601_)
        {
            entity.m_5634_((float) Math.max(4 << amplifier, 0));
        }
        else if (this == MobEffects.f_19602_)
        {
            entity.m_6469_(entity.m_269291_().m_269425_(), (float) (6 << amplifier));
        }
    }

    public boolean m_6584_(int duration, int amplifier)
    {
        if (this == MobEffects.f_19605_)
        {
            int k = 50 >> amplifier;
            return k <= 0 || duration % k == 0;
        }
        if (this == MobEffects.f_19614_)
        {
            int k = 25 >> amplifier;
            return k <= 0 || duration % k == 0;
        }
        if (this == MobEffects.f_19615_)
        {
            int k = 40 >> amplifier;
            return k <= 0 || duration % k == 0;
        }
        return m_8093_();
    }

    public boolean m_8093_()
    {
        return this == MobEffects.f_19601_ || this == MobEffects.f_19602_;
    }

    public void m_6385_(LivingEntity entity, AttributeMap map, int amplifier)
    {
        for (Map.Entry<Attribute, AttributeModifier> e : this.modifiers.entrySet())
        {
            AttributeInstance instance = map.m_22146_(e.getKey());
            if (instance != null) instance.m_22120_(e.getValue().m_22209_());
        }
    }

    public void m_6386_(LivingEntity entity, AttributeMap map, int amplifier)
    {
        for (Map.Entry<Attribute, AttributeModifier> e : this.modifiers.entrySet())
        {
            AttributeInstance instance = map.m_22146_(e.getKey());
            if (instance == null) continue;
            AttributeModifier m = e.getValue();
            instance.m_22120_(m.m_22209_());
            instance.m_22118_(new AttributeModifier(m.m_22209_(), toString() + " " + amplifier, m.m_22218_() * (amplifier + 1), m.m_22217_()));
        }
    }

    public String m_19481_()
    {
        if (this.descriptionId == null)
        {
            net.minecraft.resources.ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS.getKey(this);
            // A missing key gives effect.unknown here, where vanilla gives
            // effect.unregistered_sadface, and a slash in the path stays a slash instead of
            // becoming a dot.
            this.descriptionId = key == null ? "effect.unknown" : "effect." + key.m_135827_() + "." + key.m_135815_();
        }
        return this.descriptionId;
    }

    @Override
    public String toString()
    {
        return m_19481_();
    }
}
