// Stand-in for Forge's net.minecraftforge.registries.DeferredRegister, written from chaosmod's calls.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Queues entries of one registry under one mod id; once registered on the mod bus, the host's
 * RegisterEvent for that registry creates each entry from its supplier and fills its RegistryObject.
 */
public class DeferredRegister<T>
{
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean seenRegisterEvent;
    private boolean registeredOnBus;

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modid)
    {
        this.registryKey = registryKey;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid)
    {
        return new DeferredRegister<>(registry.getRegistryKey(), modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid)
    {
        return new DeferredRegister<>(key, modid);
    }

    public static <B> DeferredRegister<B> create(ResourceLocation registryName, String modid)
    {
        return new DeferredRegister<>(ResourceKey.m_135788_(registryName), modid);
    }

    @SuppressWarnings("unchecked")
    public synchronized <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup)
    {
        if (seenRegisterEvent) throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        ResourceLocation id = new ResourceLocation(modid, name);
        RegistryObject<I> obj = new RegistryObject<>(id, registryKey);
        for (RegistryObject<T> existing : entries.keySet())
        {
            if (existing.getId().equals(id)) throw new IllegalArgumentException("Duplicate registration " + name);
        }
        // A null supplier is stored here without a check and fails only when the RegisterEvent
        // calls it; Forge's register rejects a null name or supplier at once with a
        // NullPointerException.
        entries.put((RegistryObject<T>) obj, sup);
        return obj;
    }

    /** Adds this register's listener for RegisterEvent to the mod bus. */
    public void register(IEventBus bus)
    {
        if (registeredOnBus) throw new IllegalStateException("DeferredRegister for " + registryKey.m_135782_() + " was registered on a bus twice");
        registeredOnBus = true;
        RegistryManager.get(registryKey);
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, this::addEntries);
    }

    private void addEntries(RegisterEvent event)
    {
        if (!event.getRegistryKey().equals(registryKey)) return;
        Map<RegistryObject<T>, Supplier<? extends T>> todo;
        synchronized (this)
        {
            seenRegisterEvent = true;
            todo = new LinkedHashMap<>(entries);
        }
        ForgeRegistry<T> registry = RegistryManager.get(registryKey);
        for (Map.Entry<RegistryObject<T>, Supplier<? extends T>> e : todo.entrySet())
        {
            T value = e.getValue().get();
            if (value == null) throw new NullPointerException("Supplier for " + e.getKey().getId() + " returned null");
            registry.register(e.getKey().getId(), value);
            e.getKey().fill(value);
        }
    }

    public Collection<RegistryObject<T>> getEntries()
    {
        return Collections.unmodifiableSet(entries.keySet());
    }

    public ResourceKey<? extends Registry<T>> getRegistryKey()
    {
        return registryKey;
    }
}
