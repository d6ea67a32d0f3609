// Stand-in for Forge's net.minecraftforge.common.data.DatapackBuiltinEntriesProvider, written from chaosmod's calls.
package net.minecraftforge.common.data;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import com.google.gson.JsonObject;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.worldgen.BootstapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Runs the registry bootstraps of a RegistrySetBuilder and writes each registered entry of the given mods to
 * data/<ns>/<registry path>/<name>.json. Entries are written through their {@code standinToJson()} (biome modifiers);
 * looked-up holders are references by key, so entries may point at features/biomes defined elsewhere.
 */
public class DatapackBuiltinEntriesProvider implements DataProvider
{
    private final PackOutput output;
    private final RegistrySetBuilder builder;
    private final Set<String> modIds;

    /**
     * The registries future is ignored, so the bootstraps see no existing registry content,
     * whereas Forge combines that future with this builder to build their lookup.
     */
    public DatapackBuiltinEntriesProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries,
                                          RegistrySetBuilder datapackEntriesBuilder, Set<String> modIds)
    {
        this.output = output;
        this.builder = datapackEntriesBuilder;
        this.modIds = modIds;
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache)
    {
        List<CompletableFuture<?>> futures = new ArrayList<>();
        for (RegistrySetBuilder.Entry<?> entry : builder.standinEntries())
        {
            futures.addAll(write(cache, entry));
        }
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new));
    }

    private <T> List<CompletableFuture<?>> write(CachedOutput cache, RegistrySetBuilder.Entry<T> entry)
    {
        Map<ResourceKey<T>, T> values = new LinkedHashMap<>();
        entry.bootstrap().run(new BootstapContext<T>()
        {
            @Override
            public Holder.Reference<T> m_255272_(ResourceKey<T> key, T value)
            {
                if (values.put(key, value) != null)
                {
                    throw new IllegalStateException("Duplicate registration for " + key);
                }
                return new Holder.Reference<>(key, value);
            }

            @Override
            public <S> HolderGetter<S> m_255420_(ResourceKey<? extends Registry<? extends S>> registry)
            {
                // Any key resolves to a reference whose value is null, and any tag resolves to an
                // empty named set, without being looked up as in Forge.
                return new HolderGetter<S>()
                {
                    @Override
                    @SuppressWarnings("unchecked")
                    public Optional<Holder.Reference<S>> m_254902_(ResourceKey<S> key)
                    {
                        return Optional.of(new Holder.Reference<>(key, null));
                    }

                    @Override
                    public Optional<HolderSet.Named<S>> m_254901_(TagKey<S> tag)
                    {
                        return Optional.of(new HolderSet.Named<>(tag, List::of));
                    }
                };
            }
        });
        ResourceLocation registry = entry.key().m_135782_();
        String folder = registry.m_135827_().equals("minecraft") ? registry.m_135815_() : registry.m_135827_() + "/" + registry.m_135815_();
        PackOutput.PathProvider paths = output.m_245269_(PackOutput.Target.DATA_PACK, folder);
        List<CompletableFuture<?>> futures = new ArrayList<>();
        for (Map.Entry<ResourceKey<T>, T> value : values.entrySet())
        {
            ResourceLocation id = value.getKey().m_135782_();
            if (!modIds.contains(id.m_135827_()))
            {
                continue;
            }
            futures.add(DataProvider.m_253162_(cache, toJson(value.getValue()), paths.m_245731_(id)));
        }
        return futures;
    }

    /**
     * Each entry is encoded by calling standinToJson reflectively rather than through the registry
     * codec Forge uses, so an entry type without that method throws.
     */
    private static JsonObject toJson(Object value)
    {
        try
        {
            Method method = value.getClass().getMethod("standinToJson");
            return (JsonObject) method.invoke(value);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException("No JSON form for datapack entry " + value, e);
        }
    }

    @Override
    public String m_6055_()
    {
        return "Registries";
    }
}
