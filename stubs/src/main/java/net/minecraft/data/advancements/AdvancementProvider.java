// Stand-in for Minecraft's net.minecraft.data.advancements.AdvancementProvider, written from chaosmod's calls.
package net.minecraft.data.advancements;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;

/** Writes data/<ns>/advancements/<path>.json for every advancement its sub providers save. */
public class AdvancementProvider implements DataProvider
{
    private final PackOutput.PathProvider pathProvider;
    private final List<AdvancementSubProvider> subProviders;
    private final CompletableFuture<HolderLookup.Provider> registries;

    public AdvancementProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries, List<AdvancementSubProvider> subProviders)
    {
        this.pathProvider = output.m_245269_(PackOutput.Target.DATA_PACK, "advancements");
        this.subProviders = subProviders;
        this.registries = registries;
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput output)
    {
        // A null registries future is accepted here and hands null to sub providers; Minecraft
        // composes on the future with thenCompose, which fails on null, and does not block.
        HolderLookup.Provider provider = registries == null ? null : registries.join();
        Set<ResourceLocation> seen = new HashSet<>();
        List<CompletableFuture<?>> futures = new ArrayList<>();
        for (AdvancementSubProvider sub : subProviders)
        {
            sub.m_245571_(provider, advancement ->
            {
                if (!seen.add(advancement.m_138327_()))
                {
                    throw new IllegalStateException("Duplicate advancement " + advancement.m_138327_());
                }
                futures.add(DataProvider.m_253162_(output, advancement.standinToJson(), pathProvider.m_245731_(advancement.m_138327_())));
            });
        }
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new));
    }

    @Override
    public String m_6055_()
    {
        return "Advancements";
    }
}
