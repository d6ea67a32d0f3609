// Stand-in for Forge's net.minecraftforge.event.entity.living.MobEffectEvent, written from chaosmod's calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

public class MobEffectEvent extends LivingEvent
{
    protected final MobEffectInstance effectInstance;

    public MobEffectEvent(LivingEntity living, MobEffectInstance effectInstance)
    {
        super(living);
        this.effectInstance = effectInstance;
    }

    public MobEffectInstance getEffectInstance()
    {
        return this.effectInstance;
    }

    /** Posted before an effect is added; DENY keeps it off, ALLOW forces it on. */
    @Event.HasResult
    public static class Applicable extends MobEffectEvent
    {
        public Applicable(LivingEntity living, MobEffectInstance effectInstance)
        {
            super(living, effectInstance);
        }
    }
}
