// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager, written from chaosmod's calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

/** No audio device: played sounds are recorded; tickable ones are ticked each client tick until they stop. */
public class SoundManager
{
    private final List<SoundInstance> played = new ArrayList<>();
    private final List<TickableSoundInstance> ticking = new ArrayList<>();

    /** play */
    public void m_120367_(SoundInstance sound)
    {
        played.add(sound);
        if (played.size() > 1024)
        {
            played.remove(0);
        }
        if (sound instanceof TickableSoundInstance tickable && !ticking.contains(tickable))
        {
            ticking.add(tickable);
        }
    }

    /** Host-internal: one client tick of the tickable sounds. */
    public void hostTick()
    {
        for (TickableSoundInstance sound : new ArrayList<>(ticking))
        {
            if (!sound.m_7801_())
            {
                sound.m_7788_();
            }
            if (sound.m_7801_())
            {
                ticking.remove(sound);
            }
        }
    }

    /** Host-internal: every sound played so far (most recent last). */
    public List<SoundInstance> hostPlayed()
    {
        return played;
    }

    /** Host-internal: sounds still playing (tickable, not stopped). */
    public List<TickableSoundInstance> hostTicking()
    {
        return ticking;
    }
}
