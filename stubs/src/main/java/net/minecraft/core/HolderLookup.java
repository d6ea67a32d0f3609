// Stand-in for Minecraft's net.minecraft.core.HolderLookup, written from chaosmod's calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> extends HolderGetter<T>
{
    Stream<Holder.Reference<T>> m_214062_();

    interface RegistryLookup<T> extends HolderLookup<T>
    {
        ResourceKey<? extends Registry<? extends T>> m_254879_();
    }

    interface Provider
    {
        <T> Optional<RegistryLookup<T>> m_254861_(ResourceKey<? extends Registry<? extends T>> key);

    }
}
