// Stand-in for Minecraft's net.minecraft.data.loot.LootTableProvider, written from chaosmod's calls.
package net.minecraft.data.loot;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

/** Writes data/<ns>/loot_tables/<path>.json for every table its sub providers generate. */
public class LootTableProvider implements DataProvider
{
    private final PackOutput.PathProvider pathProvider;
    private final Set<ResourceLocation> requiredTables;
    private final List<SubProviderEntry> subProviders;

    public LootTableProvider(PackOutput output, Set<ResourceLocation> requiredTables, List<SubProviderEntry> subProviders)
    {
        this.pathProvider = output.m_245269_(PackOutput.Target.DATA_PACK, "loot_tables");
        this.requiredTables = requiredTables;
        this.subProviders = subProviders;
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput output)
    {
        Map<ResourceLocation, LootTable> tables = new LinkedHashMap<>();
        for (SubProviderEntry entry : subProviders)
        {
            entry.f_243941_().get().m_245126_((id, builder) ->
            {
                if (tables.put(id, builder.m_79165_(entry.f_244138_()).m_79167_()) != null)
                {
                    throw new IllegalStateException("Duplicate loot table " + id);
                }
            });
        }
        // This stub throws on the first missing table and never validates tables against their
        // parameter sets; Minecraft reports every missing table and validation problem, then fails
        // once after all are gathered.
        for (ResourceLocation required : requiredTables)
        {
            if (!tables.containsKey(required))
            {
                throw new IllegalStateException("Missing built-in table: " + required);
            }
        }
        List<CompletableFuture<?>> futures = new ArrayList<>();
        tables.forEach((id, table) -> futures.add(DataProvider.m_253162_(output, table.standinToJson(), pathProvider.m_245731_(id))));
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new));
    }

    @Override
    public String m_6055_()
    {
        return "Loot Tables";
    }

    /** f_243941_ = provider, f_244138_ = paramSet */
    public record SubProviderEntry(Supplier<LootTableSubProvider> f_243941_, LootContextParamSet f_244138_)
    {
    }
}
