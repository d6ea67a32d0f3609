// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.functions.CopyNbtFunction, written from chaosmod's calls.
package net.minecraft.world.level.storage.loot.functions;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.world.level.storage.loot.providers.nbt.ContextNbtProvider;

/** Builds a copy_nbt function as loot table JSON; LootTable runs it. */
public class CopyNbtFunction
{
    public static Builder copyData(ContextNbtProvider source)
    {
        return new Builder(source);
    }

    public static class Builder
    {
        private final JsonObject json = new JsonObject();
        private final JsonArray ops = new JsonArray();

        Builder(ContextNbtProvider source)
        {
            json.addProperty("function", "minecraft:copy_nbt");
            json.addProperty("source", source.standinName());
            json.add("ops", ops);
        }

        /** copy: the tag at the source path replaces the one at the target path. */
        public Builder copy(String source, String target)
        {
            JsonObject op = new JsonObject();
            op.addProperty("source", source);
            op.addProperty("target", target);
            op.addProperty("op", "replace");
            ops.add(op);
            return this;
        }

        public JsonObject standinToJson()
        {
            return json.deepCopy();
        }
    }
}
