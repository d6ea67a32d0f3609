// Stand-in for Forge's net.minecraftforge.registries.RegistryObject, written from chaosmod's calls.
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A named entry of a registry, filled when the host posts the registry's RegisterEvent. */
public final class RegistryObject<T> implements Supplier<T>
{
    private final ResourceLocation name;
    private final ResourceKey<Registry<?>> registryKey;
    private volatile T value;

    @SuppressWarnings({"unchecked", "rawtypes"})
    RegistryObject(ResourceLocation name, ResourceKey<? extends Registry<?>> registryKey)
    {
        this.name = name;
        this.registryKey = (ResourceKey) registryKey;
    }

    /** A RegistryObject for an entry someone else registers under this id in that registry. */
    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, IForgeRegistry<T> registry)
    {
        return new RegistryObject<>(name, registry.getRegistryKey());
    }

    /** The entry; throws when the registry event for it has not happened yet. */
    @Override
    public T get()
    {
        T v = lookup();
        if (v == null) throw new NullPointerException("Registry Object not present: " + name);
        return v;
    }

    @SuppressWarnings("unchecked")
    private T lookup()
    {
        T v = value;
        if (v == null)
        {
            v = (T) RegistryManager.get(registryKey.m_135782_()).getValueOrNull(name);
            if (v != null) value = v;
        }
        return v;
    }

    public ResourceLocation getId()
    {
        return name;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public ResourceKey<T> getKey()
    {
        return (ResourceKey<T>) ResourceKey.m_135785_((ResourceKey) registryKey, name);
    }

    public boolean isPresent()
    {
        return lookup() != null;
    }
    void fill(T object)
    {
        value = object;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof RegistryObject<?> other && other.name.equals(name) && other.registryKey.equals(registryKey);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(name, registryKey);
    }

    @Override
    public String toString()
    {
        return "RegistryObject[" + name + "]";
    }
}
