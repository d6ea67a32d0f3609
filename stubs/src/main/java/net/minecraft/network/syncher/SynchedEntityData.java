// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData, written from chaosmod's calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

/** An entity's synched values by accessor id; a changed value tells the entity (m_7350_). */
public class SynchedEntityData
{
    private static final Map<Class<?>, Integer> ENTITY_ID_POOL = new HashMap<>();

    private final Entity entity;
    private final Map<Integer, DataItem<?>> itemsById = new HashMap<>();
    /**
     * Dirty flags are set by m_276349_, but this stub has no call that packs and clears them,
     * unlike Minecraft, which collects dirty values for clients and then resets the flags.
     */
    private boolean isDirty;

    public SynchedEntityData(Entity entity)
    {
        this.entity = entity;
    }

    private static final class DataItem<T>
    {
        final EntityDataAccessor<T> accessor;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value)
        {
            this.accessor = accessor;
            this.value = value;
        }
    }

    /** A new accessor with the next id after every id defined by the class's superclasses. */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer)
    {
        synchronized (ENTITY_ID_POOL)
        {
            int id;
            if (ENTITY_ID_POOL.containsKey(clazz))
            {
                id = ENTITY_ID_POOL.get(clazz) + 1;
            }
            else
            {
                int highest = 0;
                for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass())
                {
                    if (ENTITY_ID_POOL.containsKey(c))
                    {
                        highest = ENTITY_ID_POOL.get(c) + 1;
                        break;
                    }
                }
                id = highest;
            }
            if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
            ENTITY_ID_POOL.put(clazz, id);
            return serializer.m_135021_(id);
        }
    }

    /**
     * Only a repeated id is rejected here; Minecraft also rejects an id above 254 and a serializer
     * that is not registered.
     */
    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value)
    {
        int id = accessor.f_135010_();
        if (this.itemsById.containsKey(id)) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
        this.itemsById.put(id, new DataItem<>(accessor, value));
    }

    public <T> void define(EntityDataAccessor<T> accessor, T value)
    {
        m_135372_(accessor, value);
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> accessor)
    {
        DataItem<T> item = (DataItem<T>) this.itemsById.get(accessor.f_135010_());
        if (item == null) throw new IllegalArgumentException("Unknown synched data " + accessor.f_135010_() + " for " + this.entity);
        return item;
    }

    public <T> T m_135370_(EntityDataAccessor<T> accessor)
    {
        return item(accessor).value;
    }

    public <T> T get(EntityDataAccessor<T> accessor)
    {
        return m_135370_(accessor);
    }

    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value)
    {
        m_276349_(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value)
    {
        m_135381_(accessor, value);
    }

    public <T> void m_276349_(EntityDataAccessor<T> accessor, T value, boolean force)
    {
        DataItem<T> item = item(accessor);
        if (force || !java.util.Objects.equals(value, item.value))
        {
            item.value = value;
            item.dirty = true;
            this.isDirty = true;
            this.entity.m_7350_(accessor);
        }
    }
}
