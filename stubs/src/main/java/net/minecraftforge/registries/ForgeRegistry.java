// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistry (host-internal store), written from chaosmod's calls.
package net.minecraftforge.registries;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import standin.TagStore;

/**
 * One registry's store, shared by {@link ForgeRegistries}, {@code BuiltInRegistries} and
 * DeferredRegisters: ids to entries in registration order and entries back to ids.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V>, Registry<V>
{
    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();
    private final List<V> byNumber = new ArrayList<>();
    private final Map<V, Integer> numbers = new IdentityHashMap<>();
    private ResourceLocation defaultKey;
    /** One holder per id (also made ahead of registration for forward references, bound on register). */
    private final Map<ResourceLocation, Holder.Reference<V>> holders = new LinkedHashMap<>();

    ForgeRegistry(ResourceKey<Registry<V>> key)
    {
        this.key = key;
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey()
    {
        return key;
    }

    @Override
    public void register(String name, V value)
    {
        register(new ResourceLocation(name), value);
    }

    @Override
    public synchronized void register(ResourceLocation id, V value)
    {
        if (value == null) throw new NullPointerException("Can not register a null value to " + key.m_135782_() + ": " + id);
        V old = byId.get(id);
        if (old == value) return;
        if (old != null) throw new IllegalStateException("Duplicate registration " + id + " in " + key.m_135782_());
        ResourceLocation otherId = byValue.get(value);
        if (otherId != null) throw new IllegalStateException("The same object is registered as " + otherId + " and " + id + " in " + key.m_135782_());
        byId.put(id, value);
        byValue.put(value, id);
        numbers.put(value, byNumber.size());
        byNumber.add(value);
        Holder.Reference<V> holder = holders.get(id);
        if (holder != null) holder.standinBindValue(value);
    }

    @Override
    public synchronized V getValue(ResourceLocation id)
    {
        V v = id == null ? null : byId.get(id);
        if (v == null && defaultKey != null) v = byId.get(defaultKey);
        return v;
    }

    /** Id of the value, or null when not registered (no default applied). */
    public synchronized ResourceLocation getKeyOrNull(V value)
    {
        return byValue.get(value);
    }

    /** Entry by id, or null (no default applied). */
    public synchronized V getValueOrNull(ResourceLocation id)
    {
        return id == null ? null : byId.get(id);
    }

    @Override
    public synchronized Set<ResourceLocation> getKeys()
    {
        return Collections.unmodifiableSet(new LinkedHashSet<>(byId.keySet()));
    }

    @Override
    public synchronized Collection<V> getValues()
    {
        return Collections.unmodifiableList(new ArrayList<>(byId.values()));
    }

    @Override
    public synchronized Set<Map.Entry<ResourceKey<V>, V>> getEntries()
    {
        Set<Map.Entry<ResourceKey<V>, V>> out = new LinkedHashSet<>();
        for (Map.Entry<ResourceLocation, V> e : byId.entrySet())
        {
            out.add(new AbstractMap.SimpleImmutableEntry<>(ResourceKey.m_135785_(key, e.getKey()), e.getValue()));
        }
        return Collections.unmodifiableSet(out);
    }

    // ---- net.minecraft.core.Registry view (BuiltInRegistries / RegistryAccess hand out the same store)

    @Override
    public ResourceKey<? extends Registry<V>> m_123023_()
    {
        return key;
    }

    /** getKey (default id for unregistered values in defaulted registries). */
    @Override
    public ResourceLocation m_7981_(V value)
    {
        return getKey(value);
    }

    /** get (default entry for unknown ids in defaulted registries). */
    @Override
    public V m_7745_(ResourceLocation id)
    {
        return getValue(id);
    }

    @Override
    public Set<ResourceLocation> m_6566_()
    {
        return getKeys();
    }

    @Override
    public boolean containsKey(ResourceLocation id)
    {
        synchronized (this)
        {
            return byId.containsKey(id);
        }
    }

    @Override
    public ResourceLocation getKey(V value)
    {
        synchronized (this)
        {
            ResourceLocation id = byValue.get(value);
            return id == null ? defaultKey : id;
        }
    }

    /**
     * Host-internal: THE holder of an id (made unbound when the id is not registered yet; bound when
     * it is). Its tag membership is read from standin.TagStore.
     */
    public synchronized Holder.Reference<V> holder(ResourceLocation id)
    {
        return holders.computeIfAbsent(id, i -> {
            ResourceKey<V> entryKey = ResourceKey.m_135785_(key, i);
            return new Holder.Reference<V>(entryKey, byId.get(i))
            {
                @Override
                public boolean m_203656_(TagKey<V> tag)
                {
                    return TagStore.contains(tag, i);
                }
            };
        });
    }

    /** getHolder by key: the one cached holder when registered. */
    @Override
    public Optional<Holder.Reference<V>> m_203636_(ResourceKey<V> entryKey)
    {
        synchronized (this)
        {
            if (entryKey == null || !byId.containsKey(entryKey.m_135782_())) return Optional.empty();
            return Optional.of(holder(entryKey.m_135782_()));
        }
    }

    /** holders: the cached holders of every registered id, in registration order. */
    @Override
    public Stream<Holder.Reference<V>> m_203611_()
    {
        synchronized (this)
        {
            List<Holder.Reference<V>> out = new ArrayList<>();
            for (ResourceLocation id : byId.keySet()) out.add(holder(id));
            return out.stream();
        }
    }

    /** getTag: the tag's registered members (read from standin.TagStore when asked). */
    @Override
    public Optional<HolderSet.Named<V>> m_203431_(TagKey<V> tag)
    {
        return Optional.of(new HolderSet.Named<>(tag, () -> {
            List<Holder<V>> out = new ArrayList<>();
            for (ResourceLocation id : TagStore.values(tag))
            {
                synchronized (this)
                {
                    if (byId.containsKey(id)) out.add(holder(id));
                }
            }
            return out;
        }));
    }

    @Override
    public Iterator<V> iterator()
    {
        return getValues().iterator();
    }

    /** Numeric id in registration order (-1 when absent); used for network ids. */
    public synchronized int getId(V value)
    {
        Integer n = numbers.get(value);
        return n == null ? -1 : n;
    }

    public synchronized V byId(int id)
    {
        return id >= 0 && id < byNumber.size() ? byNumber.get(id) : null;
    }

    public synchronized int size()
    {
        return byId.size();
    }

    /** Entry returned for unknown ids / id returned for unknown entries (like air, minecraft:pig). */
    public synchronized void setDefaultKey(ResourceLocation id)
    {
        defaultKey = id;
    }
    @Override
    public String toString()
    {
        return "Registry[" + key.m_135782_() + "]";
    }
}
