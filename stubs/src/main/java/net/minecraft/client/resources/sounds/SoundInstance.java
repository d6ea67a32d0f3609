// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance, written from chaosmod's calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance
{
    /** getLocation */
    ResourceLocation m_7904_();

    /** getSource */
    SoundSource m_8070_();

    /** isLooping */
    boolean m_7775_();

    /** getVolume, getPitch, getX, getY, getZ */
    float m_7769_();

    float m_7783_();

    double m_7772_();

    double m_7780_();

    double m_7778_();

    /** getAttenuation */
    Attenuation m_7438_();

    enum Attenuation
    {
        NONE, LINEAR
    }
}
