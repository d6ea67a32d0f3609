// Stand-in for Minecraft's net.minecraft.world.phys.shapes.CollisionContext, written from chaosmod's calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext
{
    static CollisionContext m_82749_()
    {
        return Holder.EMPTY;
    }

    static CollisionContext empty()
    {
        return m_82749_();
    }

    static CollisionContext m_82750_(Entity entity)
    {
        return () -> entity;
    }

    static CollisionContext of(Entity entity)
    {
        return m_82750_(entity);
    }

    /** The entity this context was made for, or null. */
    Entity standinEntity();

    final class Holder
    {
        static final CollisionContext EMPTY = () -> null;

        private Holder()
        {
        }
    }
}
