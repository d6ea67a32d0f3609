// Stand-in for Minecraft's net.minecraft.world.Containers, written from chaosmod's calls.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Drops stacks into the level as item entities. */
public final class Containers
{
    private Containers()
    {
    }

    /** dropContents(level, pos, container) */
    public static void m_19002_(Level level, BlockPos pos, Container container)
    {
        for (int i = 0; i < container.m_6643_(); i++)
        {
            m_18992_(level, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, container.m_8020_(i));
        }
    }

    public static void dropContents(Level level, BlockPos pos, Container container)
    {
        m_19002_(level, pos, container);
    }

    /** dropItemStack(level, x, y, z, stack): the whole stack goes out (the stack given is emptied). */
    public static void m_18992_(Level level, double x, double y, double z, ItemStack stack)
    {
        if (stack.m_41619_())
        {
            return;
        }
        ItemEntity entity = new ItemEntity(level, x, y, z, stack.m_41777_());
        stack.m_41764_(0);
        level.m_7967_(entity);
    }

    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack)
    {
        m_18992_(level, x, y, z, stack);
    }
}
