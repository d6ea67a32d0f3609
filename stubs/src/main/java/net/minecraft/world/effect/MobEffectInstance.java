// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectInstance, written from chaosmod's calls.
package net.minecraft.world.effect;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Keeps no hidden weaker effect: a stronger merge overwrites the old values and nothing comes back
 * when it runs out, whereas vanilla can keep the replaced, longer instance and restore it.
 */
public class MobEffectInstance implements Comparable<MobEffectInstance>
{
    public static final int INFINITE_DURATION = -1;

    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect)
    {
        this(effect, 0, 0);
    }

    public MobEffectInstance(MobEffect effect, int duration)
    {
        this(effect, duration, 0);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier)
    {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible)
    {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon)
    {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other)
    {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public MobEffect m_19544_()
    {
        return this.effect;
    }

    public int m_19557_()
    {
        return this.duration;
    }

    public int getDuration()
    {
        return m_19557_();
    }

    public int m_19564_()
    {
        return this.amplifier;
    }

    public boolean m_267577_()
    {
        return this.duration == INFINITE_DURATION;
    }

    /** Merges a stronger or longer instance of the same effect; true when something changed. */
    public boolean m_19558_(MobEffectInstance other)
    {
        boolean changed = false;
        if (other.amplifier > this.amplifier)
        {
            this.amplifier = other.amplifier;
            this.duration = other.duration;
            changed = true;
        }
        else if (other.amplifier == this.amplifier && (other.duration > this.duration && !m_267577_() || other.m_267577_()))
        {
            this.duration = other.duration;
            changed = true;
        }
        if (other.ambient != this.ambient)
        {
            this.ambient = other.ambient;
            changed = true;
        }
        if (other.visible != this.visible)
        {
            this.visible = other.visible;
            changed = true;
        }
        if (other.showIcon != this.showIcon)
        {
            this.showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    /** One tick of the effect; false once it ran out. */
    public boolean m_19552_(LivingEntity entity, Runnable onUpdate)
    {
        // onUpdate is never run here; vanilla runs it when a hidden effect takes over.
        if (m_267577_() || this.duration > 0)
        {
            if (this.effect.m_6584_(this.duration, this.amplifier)) this.effect.m_6742_(entity, this.amplifier);
            if (!m_267577_()) this.duration--;
        }
        return m_267577_() || this.duration > 0;
    }

    public String m_19576_()
    {
        return this.effect.m_19481_();
    }

    public CompoundTag m_19555_(CompoundTag tag)
    {
        ResourceLocation key = ForgeRegistries.MOB_EFFECTS.getKey(this.effect);
        // No numeric Id and no HiddenEffect tag are written here, only forge:id.
        tag.m_128359_("forge:id", String.valueOf(key));
        tag.m_128344_("Amplifier", (byte) this.amplifier);
        tag.m_128405_("Duration", this.duration);
        tag.m_128379_("Ambient", this.ambient);
        tag.m_128379_("ShowParticles", this.visible);
        tag.m_128379_("ShowIcon", this.showIcon);
        return tag;
    }

    public static MobEffectInstance m_82722_(CompoundTag tag)
    {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("forge:id"));
        MobEffect effect = id == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(id);
        if (effect == null) return null;
        // Missing ShowParticles and ShowIcon load as false here; vanilla loads them as true,
        // ShowIcon following ShowParticles.
        return new MobEffectInstance(effect, tag.m_128451_("Duration"), tag.m_128445_("Amplifier"), tag.m_128471_("Ambient"),
                tag.m_128471_("ShowParticles"), tag.m_128471_("ShowIcon"));
    }

    @Override
    public int compareTo(MobEffectInstance other)
    {
        return Integer.compare(other.duration, this.duration);
    }

    @Override
    public String toString()
    {
        return m_19576_() + " x " + (this.amplifier + 1) + ", Duration: " + this.duration;
    }
}
