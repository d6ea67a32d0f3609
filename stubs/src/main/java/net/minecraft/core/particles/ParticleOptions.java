// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions, written from chaosmod's calls.
package net.minecraft.core.particles;

public interface ParticleOptions
{
    ParticleType<?> m_6012_();

    default ParticleType<?> getType()
    {
        return m_6012_();
    }
}
