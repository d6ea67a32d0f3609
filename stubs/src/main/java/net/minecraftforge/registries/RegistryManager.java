// Stand-in for Forge's net.minecraftforge.registries.RegistryManager (host-internal), written from chaosmod's calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Every registry store of the host by registry name, made on first use. */
public final class RegistryManager
{
    private static final Map<ResourceLocation, ForgeRegistry<?>> REGISTRIES = new ConcurrentHashMap<>();
    private static final List<ResourceLocation> ORDER = new ArrayList<>();
    /** Defaulted registries: unknown ids give this entry, unregistered entries this id. */
    private static final Map<String, String> DEFAULT_KEYS = Map.of(
            "minecraft:block", "minecraft:air",
            "minecraft:item", "minecraft:air",
            "minecraft:fluid", "minecraft:empty",
            "minecraft:entity_type", "minecraft:pig");

    private RegistryManager()
    {
    }

    @SuppressWarnings("unchecked")
    public static <V> ForgeRegistry<V> get(ResourceKey<? extends Registry<V>> key)
    {
        synchronized (ORDER)
        {
            ForgeRegistry<?> r = REGISTRIES.get(key.m_135782_());
            if (r == null)
            {
                r = new ForgeRegistry<>((ResourceKey<Registry<V>>) key);
                String defaultId = DEFAULT_KEYS.get(key.m_135782_().toString());
                if (defaultId != null) r.setDefaultKey(new ResourceLocation(defaultId));
                REGISTRIES.put(key.m_135782_(), r);
                ORDER.add(key.m_135782_());
            }
            return (ForgeRegistry<V>) r;
        }
    }

    public static ForgeRegistry<?> get(ResourceLocation registryName)
    {
        return get(ResourceKey.m_135788_(registryName));
    }

    /**
     * The registries as a RegistryAccess (what the server hands out): every registry the host has,
     * including datapack ones whose entries their loader registered into {@link #get}.
     */
    public static RegistryAccess access()
    {
        return ACCESS;
    }

    private static final RegistryAccess ACCESS = new RegistryAccess()
    {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key)
        {
            return Optional.of((Registry<E>) (Registry) get((ResourceKey) key));
        }
    };

    /** Names of every registry made so far, in creation order. */
    public static List<ResourceLocation> names()
    {
        synchronized (ORDER)
        {
            return new ArrayList<>(ORDER);
        }
    }
}
