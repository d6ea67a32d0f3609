// Stand-in for Minecraft's net.minecraft.core.RegistryAccess, written from chaosmod's calls.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

/** The registries a server (or a test) can see; the host implements {@link #m_6632_}. */
public interface RegistryAccess
{
    <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key);

    /** Host-internal: the registries of the running game (the same view a server gives). */
    static RegistryAccess standin()
    {
        return net.minecraftforge.registries.RegistryManager.access();
    }

    default <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key)
    {
        return m_6632_(key);
    }

    default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key)
    {
        return this.<E>m_6632_(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

}
