// Stand-in for Forge's net.minecraftforge.event.entity.living.LivingEvent, written from chaosmod's calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.Cancelable;

public class LivingEvent extends EntityEvent
{
    private final LivingEntity livingEntity;

    public LivingEvent(LivingEntity entity)
    {
        super(entity);
        this.livingEntity = entity;
    }

    @Override
    public LivingEntity getEntity()
    {
        return this.livingEntity;
    }

    /** Posted at the start of each LivingEntity tick; cancelling skips that tick. */
    @Cancelable
    public static class LivingTickEvent extends LivingEvent
    {
        public LivingTickEvent(LivingEntity e)
        {
            super(e);
        }
    }

    /** Posted when a living entity jumps. */
    public static class LivingJumpEvent extends LivingEvent
    {
        public LivingJumpEvent(LivingEntity e)
        {
            super(e);
        }
    }
}
