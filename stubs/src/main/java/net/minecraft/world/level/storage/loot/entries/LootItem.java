// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.entries.LootItem, written from chaosmod's calls.
package net.minecraft.world.level.storage.loot.entries;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.functions.CopyNbtFunction;
import net.minecraftforge.registries.ForgeRegistries;

/** Builds an item entry as loot table JSON. */
public class LootItem
{
    public static Builder lootTableItem(ItemLike item)
    {
        return new Builder(item);
    }

    /**
     * Builds the entry as loot table JSON here, unlike Minecraft, whose builder produces entry
     * objects through build().
     */
    public static class Builder
    {
        private final JsonObject json = new JsonObject();

        Builder(ItemLike item)
        {
            json.addProperty("type", "minecraft:item");
            json.addProperty("name", ForgeRegistries.ITEMS.getKey(item.asItem()).toString());
        }

        public Builder apply(CopyNbtFunction.Builder function)
        {
            if (!json.has("functions"))
            {
                json.add("functions", new JsonArray());
            }
            json.getAsJsonArray("functions").add(function.standinToJson());
            return this;
        }

        public JsonObject standinToJson()
        {
            return json.deepCopy();
        }
    }
}
