// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootDataManager, written from chaosmod's calls.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;

import net.minecraft.resources.ResourceLocation;

import standin.DataPacks;

/** The loot tables of data/<ns>/loot_tables/**.json on the classpath; {@link #standin()} is the shared store. */
public class LootDataManager
{
    private static LootDataManager shared;

    private Map<ResourceLocation, LootTable> tables;

    public static synchronized LootDataManager standin()
    {
        if (shared == null)
        {
            shared = new LootDataManager();
        }
        return shared;
    }

    private synchronized Map<ResourceLocation, LootTable> tables()
    {
        if (tables == null)
        {
            Map<ResourceLocation, LootTable> map = new HashMap<>();
            for (Map.Entry<ResourceLocation, JsonElement> entry : DataPacks.jsonById("loot_tables").entrySet())
            {
                if (entry.getValue().isJsonObject())
                {
                    map.put(entry.getKey(), LootTable.standinFromJson(entry.getValue().getAsJsonObject()));
                }
            }
            tables = map;
        }
        return tables;
    }

    /** getLootTable: EMPTY when there is no such table. */
    public LootTable m_278676_(ResourceLocation id)
    {
        return tables().getOrDefault(id, LootTable.f_79105_);
    }

    /** Forget the loaded tables (a data reload). */
    public synchronized void standinReload()
    {
        tables = null;
    }
}
