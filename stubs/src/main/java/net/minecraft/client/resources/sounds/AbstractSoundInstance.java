// Stand-in for Minecraft's net.minecraft.client.resources.sounds.AbstractSoundInstance, written from chaosmod's calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance
{
    protected final SoundSource f_119572_;
    protected final ResourceLocation f_119571_;
    /** volume, pitch, x, y, z, looping, delay, attenuation, relative */
    protected float f_119573_ = 1.0F;
    protected float f_119574_ = 1.0F;
    protected double f_119575_;
    protected double f_119576_;
    protected double f_119577_;
    protected boolean f_119578_;
    protected int f_119579_;
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    protected boolean f_119582_;
    protected RandomSource f_235065_;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random)
    {
        this(sound.m_11660_(), source, random);
    }

    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random)
    {
        this.f_119571_ = location;
        this.f_119572_ = source;
        this.f_235065_ = random;
    }

    @Override
    public ResourceLocation m_7904_()
    {
        return f_119571_;
    }

    @Override
    public SoundSource m_8070_()
    {
        return f_119572_;
    }

    @Override
    public boolean m_7775_()
    {
        return f_119578_;
    }

    @Override
    public float m_7769_()
    {
        // Returns the stored volume alone; the game multiplies it by a random sample of the
        // resolved sound's own volume.
        return f_119573_;
    }

    @Override
    public float m_7783_()
    {
        // Likewise the stored pitch alone, with no sample from the resolved sound.
        return f_119574_;
    }

    @Override
    public double m_7772_()
    {
        return f_119575_;
    }

    @Override
    public double m_7780_()
    {
        return f_119576_;
    }

    @Override
    public double m_7778_()
    {
        return f_119577_;
    }

    @Override
    public SoundInstance.Attenuation m_7438_()
    {
        return f_119580_;
    }

    @Override
    public String toString()
    {
        return "SoundInstance[" + f_119571_ + "]";
    }
}
