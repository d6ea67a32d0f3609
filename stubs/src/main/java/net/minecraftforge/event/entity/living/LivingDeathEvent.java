// Stand-in for Forge's net.minecraftforge.event.entity.living.LivingDeathEvent, written from chaosmod's calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

/** Posted by LivingEntity#m_6667_ (die); host-internal for the stand-in (chaosmod does not subscribe to it). */
@Cancelable
public class LivingDeathEvent extends LivingEvent
{
    private final DamageSource source;

    public LivingDeathEvent(LivingEntity entity, DamageSource source)
    {
        super(entity);
        this.source = source;
    }

    public DamageSource getSource()
    {
        return this.source;
    }
}
