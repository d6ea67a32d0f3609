// Stand-in for Forge's net.minecraftforge.event.entity.living.LivingConversionEvent, written from chaosmod's calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingConversionEvent extends LivingEvent
{
    public LivingConversionEvent(LivingEntity entity)
    {
        super(entity);
    }

    /** Posted after a mob converted into another (zombie to drowned...). */
    public static class Post extends LivingConversionEvent
    {
        private final LivingEntity outcome;

        public Post(LivingEntity entity, LivingEntity outcome)
        {
            super(entity);
            this.outcome = outcome;
        }

        public LivingEntity getOutcome()
        {
            return this.outcome;
        }
    }
}
