// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer, written from chaosmod's calls.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

/** How a synched value is copied (the stand-in keeps values in-process). */
public final class EntityDataSerializer<T>
{
    private final UnaryOperator<T> copy;

    EntityDataSerializer(UnaryOperator<T> copy)
    {
        this.copy = copy;
    }

    public EntityDataAccessor<T> m_135021_(int id)
    {
        return new EntityDataAccessor<>(id, this);
    }
}
