// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootPool, written from chaosmod's calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.world.level.storage.loot.entries.LootItem;

/** Builds a pool (one roll unless set otherwise) as loot table JSON. */
public class LootPool
{
    public static Builder lootPool()
    {
        return new Builder();
    }

    public static class Builder
    {
        private final JsonObject json = new JsonObject();

        Builder()
        {
            json.addProperty("rolls", 1);
            json.add("entries", new JsonArray());
        }

        public Builder add(LootItem.Builder entry)
        {
            json.getAsJsonArray("entries").add(entry.standinToJson());
            return this;
        }

        /** A condition without parameters (e.g. minecraft:survives_explosion) on the pool. */
        public Builder standinCondition(String condition)
        {
            if (!json.has("conditions"))
            {
                json.add("conditions", new JsonArray());
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("condition", condition);
            json.getAsJsonArray("conditions").add(entry);
            return this;
        }

        JsonObject standinToJson()
        {
            return json.deepCopy();
        }
    }
}
