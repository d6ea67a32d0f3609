// Stand-in for Minecraft's net.minecraft.core.RegistrySetBuilder, written from chaosmod's calls (data generation, H7).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.data.worldgen.BootstapContext;
import net.minecraft.resources.ResourceKey;

/** The datapack registries a data run builds: each registry key with the bootstrap that fills it. */
public class RegistrySetBuilder
{
    private final List<Entry<?>> entries = new ArrayList<>();

    public <T> RegistrySetBuilder add(ResourceKey<? extends Registry<T>> key, RegistryBootstrap<T> bootstrap)
    {
        entries.add(new Entry<>(key, bootstrap));
        return this;
    }

    /** Host-internal: the registries and their bootstraps, in the order added. */
    public List<Entry<?>> standinEntries()
    {
        return entries;
    }

    public record Entry<T>(ResourceKey<? extends Registry<T>> key, RegistryBootstrap<T> bootstrap)
    {
    }

    @FunctionalInterface
    public interface RegistryBootstrap<T>
    {
        void run(BootstapContext<T> context);
    }
}
