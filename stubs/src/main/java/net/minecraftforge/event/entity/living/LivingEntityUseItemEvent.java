// Stand-in for Forge's net.minecraftforge.event.entity.living.LivingEntityUseItemEvent, written from chaosmod's calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;

public class LivingEntityUseItemEvent extends LivingEvent
{
    private final ItemStack item;
    private int duration;

    private LivingEntityUseItemEvent(LivingEntity entity, ItemStack item, int duration)
    {
        super(entity);
        this.item = item;
        this.duration = duration;
    }

    public ItemStack getItem()
    {
        return this.item;
    }

    public int getDuration()
    {
        return this.duration;
    }

    /** Posted each tick while an item is being used; cancelling stops the use. */
    @Cancelable
    public static class Tick extends LivingEntityUseItemEvent
    {
        public Tick(LivingEntity entity, ItemStack item, int duration)
        {
            super(entity, item, duration);
        }
    }
}
